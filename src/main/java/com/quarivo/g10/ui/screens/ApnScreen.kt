/*
 * Shows a screen where the user types an APN and sends it as an SMS command of the form
 * "Apn.<value>" to the SIM number of the currently selected device. ApnScreen holds the typed
 * text, plus the recipient and message while a SEND_SMS permission request is open. On a tap,
 * sendApnCommandWithPermission validates the text and looks up the number with getSelectedMobile.
 * It then either calls sendSms at once, or stores the pair and launches the permission request,
 * whose result callback sends the stored pair if permission is granted. The device number comes
 * from a JSON device list and a selected IMEI, both kept in shared preferences.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SmsManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.R
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.util.Validators
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnSemiBold
import java.util.regex.Pattern

/**
 * Preview at 360 by 800 dp, wrapped in the app theme, with a navigation controller created just
 * for the preview.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 800)
@Composable
fun ApnScreenPreview() {
    QuarivoAppTheme {
        ApnScreen(rememberNavController())
    }
}
@Composable
fun ApnScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    // Held with remember, so the typed APN survives recomposition but not a configuration change
    // such as rotation, which would need rememberSaveable.
    var apnInput by remember { mutableStateOf("") }

    // Every color and gradient below is picked from isSystemInDarkTheme alone rather than read
    // from the MaterialTheme color scheme.
    val isDark = isSystemInDarkTheme()
    val primaryGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    val bg = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val subMuted = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)

    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Recipient and message held while the SMS permission request is pending
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }
    // The callback runs once the system permission dialog closes. On refusal it only shows a
    // toast. On grant it sends the stored pair and then clears both fields.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        val recipient = pendingRecipient
        // Both state values are copied into locals first because delegated state properties cannot
        // be smart-cast, so the null check below could not otherwise pass them on as String.
        val message = pendingMessage
        if (!isGranted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        } else if (recipient != null && message != null) {
            sendSms(ctx, recipient, message)
            pendingRecipient = null
            pendingMessage = null
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bar is laid out left to right, so CenterStart puts the back button at the left edge
        // whatever the locale. The title inside is switched back to right to left.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Tapping pops the navigation back stack. The image has no content description, so
                // accessibility services get no label for it.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.qr),
                        contentDescription = null,
                        modifier = Modifier.size(34.dp)
                    )
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CompositionLocalProvider(
                        LocalLayoutDirection provides LayoutDirection.Rtl
                    ) {
                        Text(
                            text = "دستور APN",
                            fontFamily = vazirmatnSemiBold,
                            fontSize = 20.sp,
                            color = Color.White
                        )
                    }
                }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The weights 0.64, 0.03, 0.30 and 0.03 add up to 1. For example, with 600 dp of
            // height left, the help card gets 384 dp, each gap gets 18 dp and the input area gets
            // 180 dp.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        CompositionLocalProvider(
                            LocalLayoutDirection provides LayoutDirection.Rtl
                        ) {
                            // Static notes shown above the input; they are plain text and read no
                            // state.
                            Column {
                                Text("توجه:", color = textColor, fontFamily = vazirmatnMedium, fontSize = 14.sp)
                                Spacer(Modifier.height(6.dp))
                                Text("- برای تنظیم فقط یک ثنای APN لازم است.", color = textColor.copy(alpha = 0.85f), fontFamily = vazirmatnMedium, fontSize = 13.sp)
                                Spacer(Modifier.height(6.dp))
                                Text("- حالت APN برای وای فای تمام کاربران آزاد است ولی برای دستگاه های GSM معمولاً پس از سرکشی و ارسال سه کوئری تنظیم.", color = textColor.copy(alpha = 0.85f), fontFamily = vazirmatnMedium, fontSize = 13.sp)
                                Spacer(Modifier.height(6.dp))
                                Text("- در صورت آلودگی نمی توان اقدام به تنظیم APN کرد.", color = textColor.copy(alpha = 0.85f), fontFamily = vazirmatnMedium, fontSize = 13.sp)
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.weight(0.03f))
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // The field box, the button and the trailing spacer each have weight 1, so
                    // they split what remains after the two 12 dp gaps. With 180 dp that is (180 −
                    // 24) / 3 = 52 dp each.
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // The field itself is switched back to left to right, so the Latin APN
                            // text is entered in that direction, and it is centered.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                OutlinedTextField(
                                    value = apnInput,
                                    onValueChange = { apnInput = Validators.convertPersianToEnglish(it) },
                                    textStyle = TextStyle(fontFamily = vazirmatnMedium, fontSize = 16.sp, color = textColor, textAlign = TextAlign.Center),
                                    label = { Text("APN", fontFamily = vazirmatnMedium, fontSize = 13.sp, color = subMuted) },
                                    shape = RoundedCornerShape(12.dp),
                                    singleLine = true,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedBorderColor = if (isDark) Color.White else Color(0xFF1B3952),
                                        unfocusedBorderColor = if (isDark) Color.White.copy(alpha = 0.5f) else Color(0xFF1B3952),
                                        focusedContainerColor = surfaceColor,
                                        unfocusedContainerColor = surfaceColor
                                    ),
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                        // The handler passes a setter lambda that writes both pending state
                        // fields. It does not send directly; the helper decides between sending
                        // now and waiting for permission.
                        ApnActionButton(
                            text = "«ارسال دستور»",
                            onClick = {
                                sendApnCommandWithPermission(
                                    ctx, apnInput, smsPermissionLauncher,
                                    pendingRecipient, pendingMessage
                                ) { num, msg ->
                                    pendingRecipient = num
                                    pendingMessage = msg
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )
                        // Empty third slot of equal weight that keeps the button the same height
                        // as the field box.
                        Spacer(Modifier.weight(1f))
                    }
                }
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Draws a full-width tappable card in accentColor with one line of centered white text. The 6 dp
 * shadow comes from the shadow modifier, and the card's own elevation is 0, so no second shadow is
 * added. The clip is applied before the card, so the press ripple stays inside the rounded
 * corners. The clickable inner box fills the card, so the whole surface responds to taps.
 */
@Composable
fun ApnActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    val btnText = Color.White

    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // Limited to one line, so a longer label is cut rather than wrapped.
            Text(
                text = text,
                color = btnText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

/**
 * Runs four steps in order: validate, build the command, look up the number, then send or defer. A
 * failed step shows a toast and returns before anything is sent or stored. For example, input
 * "mcinet" becomes the body "Apn.mcinet" and goes to the selected device's sim_card number.
 */
private fun sendApnCommandWithPermission(
    ctx: Context,
    apnInput: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // The conversion is applied again here, on the value passed in, before validation.
    val apn = Validators.convertPersianToEnglish(apnInput)
    if (!validateApn(apn)) {
        Toast.makeText(ctx, "لطفا یک APN معتبر وارد کنید.", Toast.LENGTH_LONG).show()
        return
    }
    val commandBody = "Apn.$apn"
    val mobile = getSelectedMobile(ctx)
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // Checked at each tap, so once permission is granted later taps send at once without going
    // through the launcher.
    val canSend = ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
    if (canSend) {
        sendSms(ctx, mobile, commandBody)
    } else {
        // setPending must run before launch. The result callback reads the stored pair and would
        // find nothing to send otherwise.
        setPending(mobile, commandBody)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Accepts one or more ASCII letters, digits, dots or hyphens, where the first and last character
 * must be a letter or digit. "internet", "a" and "my.apn-1" pass. "-apn", "apn.", "my apn" and the
 * empty string fail. The pattern is compiled again on each call.
 */
private fun validateApn(apn: String): Boolean {
    val p = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?$")
    return p.matcher(apn).matches()
}

/**
 * Returns the sim_card of the first stored device whose imei equals the selected IMEI. It returns
 * null when either preference is missing, when the JSON fails to parse, or when no device matches.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val saved = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the List<Device> element type at runtime, so Gson
    // builds Device objects despite generic erasure.
    val type = object : TypeToken<List<Device>>() {}.type
    val list = try { Gson().fromJson<List<Device>>(saved, type) } catch (_: Exception) { return null }
    return list.firstOrNull { it.imei == selImei }?.sim_card
}

/**
 * Sends a single text with no sent or delivery PendingIntents. The success toast therefore means
 * only that the call returned without throwing, not that the message arrived. Any exception, such
 * as a SecurityException when permission is missing, is caught and its message shown in a long
 * toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val sm = SmsManager.getDefault()
        sm.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Same screen at 320 by 640 dp, where the weighted areas shrink in proportion.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 640)
@Composable
fun ApnScreenSmallPreview() {
    QuarivoAppTheme {
        ApnScreen(rememberNavController())
    }
}
