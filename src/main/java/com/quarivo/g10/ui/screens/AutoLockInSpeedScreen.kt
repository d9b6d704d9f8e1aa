/*
 * Renders a screen whose two buttons send an on or off command by SMS to the phone number stored
 * for the currently selected device. A tap goes through sendSmsCommandWithPermission. That
 * function looks up the number with getSelectedMobile and either sends at once through sendSms or,
 * when SEND_SMS is not yet granted, stores the number and command in the screen's pending state
 * and asks for the permission. The permission launcher's callback later sends that stored pair and
 * clears it. The remaining composables only lay out the header, the helper card and the styled
 * buttons, with every color chosen from the system dark-theme flag.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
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
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

/**
 * All palette values below are recomputed from isSystemInDarkTheme on each composition, so a
 * change of system theme recomposes the screen with the other set of colors.
 */
@Composable
fun AutoLockInSpeedScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    val isDark = isSystemInDarkTheme()
    val primaryGradient = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }

    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    val cardBg = if (isDark) Color(0xFF2D2D2D) else Color.White
    val cardBorder = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val helperTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    // These two values hold a command that is waiting on the permission dialog; they are set only
    // by the setPending callback and cleared only after a granted send, so a denial leaves them
    // set until the next tap overwrites them.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // Sends the command that was waiting for the SEND_SMS permission once it is granted
    val smsPermissionLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { granted ->
            if (granted && pendingRecipient != null && pendingMessage != null) {
                // The non-null assertions rely on the guard just above, which checks the same
                // state values in the same callback.
                sendSms(ctx, pendingRecipient!!, pendingMessage!!)
                pendingRecipient = null
                pendingMessage = null
            } else if (!granted) Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG)
                .show()
        }

    // The root column has a fixed 64dp header followed by a box that takes the remaining height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
    ) {

        // The header is forced left-to-right so CenterStart puts the back button on the left
        // whatever the device locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Tapping the button pops the navigation back stack, returning to the previous
                // destination.
                IconButton(
                    onClick = {
                        navController.popBackStack()
                    },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                }
                Text(
                    text = "قفل خودکار درب ها در حرکت",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {

                // The card (0.64), the two spacers (0.03 each) and the button column (0.3) are all
                // weighted and sum to 1.0, so they split the height proportionally; for a 500dp
                // column that is about 320dp, 15dp, 150dp and 15dp.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(8.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Right-to-left direction is applied only inside the card, so the helper
                        // content lays out for right-to-left text while the card itself keeps its
                        // position.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            AutoLockInSpeedScreenContent(textColor)
                        }
                    }
                }

                Spacer(Modifier.weight(0.03f))


                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // The two buttons and the trailing spacer each have weight 1, with 12dp
                    // between the three children, so each button gets a third of the height left
                    // after 24dp of spacing; for a 150dp column that is (150 - 24) / 3 = 42dp.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {

                        // The trailing lambda writes into the screen's state, which is how a
                        // command that needs the permission reaches the launcher callback above.
                        AutoLockInSpeedActionButton(
                            text = "فعال سازی قفل خودکار با سرعت",
                            onClick = {
                                sendSmsCommandWithPermission(
                                    ctx,
                                    "Config5.on",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { rec, msg ->
                                    pendingRecipient = rec
                                    pendingMessage = msg
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )
                        AutoLockInSpeedActionButton(
                            text = "غیرفعال سازی قفل خودکار با سرعت",
                            onClick = {
                                sendSmsCommandWithPermission(
                                    ctx,
                                    "Config5.off",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { rec, msg ->
                                    pendingRecipient = rec
                                    pendingMessage = msg
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )

                        Spacer(Modifier.weight(1f))
                    }
                }

                Spacer(Modifier.weight(0.03f))
            }
        }
    }
}


/**
 * The whole card surface is tappable because the clickable Box fills the card, and the shadow and
 * clip share the 12dp shape so the shadow edge matches the rounded corners; text longer than two
 * lines is cut off.
 */
@Composable
fun AutoLockInSpeedActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The 15sp line height keeps two lines of 13sp text at about 30sp, which fits the roughly 42dp
    // buttons in the example layout above.
    val fontSize = 13.sp
    val lineHeight = 15.sp

    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(12.dp)
            )
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = accentColor
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = Color.White,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                lineHeight = lineHeight,
                maxLines = 2
            )
        }
    }
}

/**
 * The order of steps matters here: the pending pair is stored before the permission request is
 * launched, so the launcher callback finds both values when the result arrives; when no number is
 * found, a toast is shown and nothing is stored or requested.
 */
private fun sendSmsCommandWithPermission(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    val mobile = getSelectedMobile(ctx)
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobile, command)
    } else {
        setPending(mobile, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * The function returns null when the selected IMEI or the device list is missing, when the JSON
 * fails to parse, or when no device matches; otherwise it returns sim_card of the first device
 * whose imei equals the selected one, e.g. selection "A" over devices A and B yields A's sim_card.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val imei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the generic List<Device> type at runtime, which Gson
    // needs because type erasure would otherwise leave only a raw List.
    val type = object : TypeToken<List<Device>>() {}.type
    val devices = try {
        Gson().fromJson<List<Device>>(listJson, type)
    } catch (_: Exception) {
        return null
    }
    return devices.find { it.imei == imei }?.sim_card
}

/**
 * The message is sent as one text with no sent or delivery intents, so the success toast means the
 * framework accepted the request, not that the device received it.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception thrown by the send call, such as a rejected or empty number, is shown to
        // the user with its message instead of crashing the screen.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}


/**
 * Both previews render the same screen inside the app theme with a throwaway navigation
 * controller; they differ only in background color and the declared preview size.
 */
@Preview(showBackground = true, backgroundColor = 0xFFDDE6EF, widthDp = 360, heightDp = 640)
@Composable
fun AutoLockInSpeedScreenPreview() {
    QuarivoAppTheme {
        val navController = rememberNavController()
        AutoLockInSpeedScreen(navController)
    }
}

@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
fun AutoLockInSpeedScreenSmallPreview() {
    QuarivoAppTheme {
        val navController = rememberNavController()
        AutoLockInSpeedScreen(navController)
    }
}
