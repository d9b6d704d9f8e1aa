/*
 * Sends one of two fixed text commands, "Memory.on" or "Memory.off", by SMS to the SIM number of
 * the device currently selected in shared preferences. Both buttons go through sendSmsCommand,
 * which looks up the number with getSelectedMobile. If SEND_SMS is already granted it sends at
 * once through sendSms. Otherwise it stores the recipient and command in two remembered state
 * holders and launches the permission request, whose callback sends that stored pair after a grant
 * and then clears it. Colors follow the system dark mode, the header is forced left-to-right, and
 * the body and buttons are laid out right-to-left.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

@Composable
fun StoreDataInMemoryScreen(navController: NavHostController) {
    // Read once per composition and captured by the click lambdas and the permission callback,
    // which use it later for toasts and sending.
    val ctx = LocalContext.current
    // Every color choice below branches on this value, so a system theme change recomposes the
    // screen with the other palette.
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
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val secondaryCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val subtitleColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val warningColor = Color(if (isDark) 0xFFFF9800 else 0xFFF57C00)
    val successColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val dangerColor = Color(if (isDark) 0xFFF44336 else 0xFFD32F2F)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)

    // For pending sending when permission requested asynchronously
    val pendingRecipient = remember { mutableStateOf<String?>(null) }
    // Holds the command waiting for permission. It is always set together with pendingRecipient
    // through setPending and cleared together with it after a granted send.
    val pendingMessage = remember { mutableStateOf<String?>(null) }

    // The result arrives asynchronously, after the click handler has already returned, so the
    // callback reads the command from the remembered state rather than from the click. On denial a
    // long toast is shown and the pending pair is left as it is; the next tap overwrites it
    // through setPending.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Both values must be present before sending; a grant with no stored pair sends
            // nothing.
            if (pendingRecipient.value != null && pendingMessage.value != null) {
                sendSms(ctx, pendingRecipient.value!!, pendingMessage.value!!)
                // Clearing here means a later grant cannot resend the same command.
                pendingRecipient.value = null
                pendingMessage.value = null
            }
        } else {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    // The column stacks a fixed 64dp header above a padded body that takes the rest of the height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
    ) {
        // TOP BAR
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Because the header is forced left-to-right, the back button stays at the left edge
            // and the title stays centered whatever the locale direction is.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Returns to the previous navigation destination.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    BackIcon()
                }
                Text(
                    text = "ذخیره اطلاعات در حافظه",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.Center
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The weights in this column add up to 0.64 + 0.03 + 0.30 + 0.03 = 1.0, so the
                // info card gets 64% of the body height.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The card's container is transparent, so this box's helperCardColor
                    // background is what shows as the card fill.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {

                            // The right-to-left direction applies to everything this content
                            // composable lays out, while the header keeps its own left-to-right
                            // setting.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                                StoreDataInMemoryScreenContent(textColor = textColor, warningColor = warningColor)
                            }
                        }

                }

                // Gap between the info card and the buttons, 3% of the body height.
                Spacer(modifier = Modifier.weight(0.03f))

                // Action buttons
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // This column gets 30% of the body height. Its three children each have weight
                    // 1f and sit with two 12dp gaps, so each child gets a third of the height left
                    // after subtracting 24dp.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Save in memory button
                        StoreDataActionButton(
                            text = "ذخیره اطلاعات در حافظه",
                            onClick = {
                                sendSmsCommand(
                                    context = ctx,
                                    command = "Memory.on",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient.value,
                                    pendingMessage = pendingMessage.value,
                                    setPending = { rec, msg ->
                                        pendingRecipient.value = rec; pendingMessage.value = msg
                                    }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = successColor
                        )
                        // Disable saving in memory button
                        StoreDataActionButton(
                            text = "عدم ذخیره اطلاعات در حافظه",
                            onClick = {
                                sendSmsCommand(
                                    context = ctx,
                                    command = "Memory.off",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient.value,
                                    pendingMessage = pendingMessage.value,
                                    setPending = { rec, msg ->
                                        pendingRecipient.value = rec; pendingMessage.value = msg
                                    }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = dangerColor
                        )
                        // This spacer takes the third share, so each button fills only a third of
                        // the area instead of half.
                        Spacer(Modifier.weight(1f))

                    }
                }
                // Bottom margin, the last 3% of the weighted height.
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Rounded action button with a solid background color
 */
@Composable
fun StoreDataActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    buttonColor: Color
) {
    // The shadow is drawn with clip = false before the clip, so it falls outside the rounded
    // shape. The card's own elevation is 0, so it does not add a second shadow.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = buttonColor

        ),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        // Clicks are handled on a box that fills the card, so the whole colored surface is
        // tappable, not only the label.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // Long labels wrap to at most two centered lines.
            Text(
                text = text,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }

}

// The header's back arrow, as on the other screens
@Composable
private fun BackIcon() {
    // No content description is given, and the white tint matches the header title. The
    // auto-mirrored arrow would flip in right-to-left layouts, but the header forces
    // left-to-right, so it points left.
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
}

// Helper for the action buttons: gets the selected mobile from shared prefs and sends SMS
private fun sendSmsCommand(
    context: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // The number is looked up on every tap, so a change to the selected device in preferences
    // applies without recomposing.
    val mobileNumber = getSelectedMobile(context)
    // With no number, only a toast is shown and no permission is requested.
    if (mobileNumber == null) {
        Toast.makeText(context, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // When the permission is already granted, the command is sent directly and the pending state
    // is left untouched.
    if (
        androidx.core.content.ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.SEND_SMS
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        sendSms(context, mobileNumber, command)
    } else {
        // The pair must be stored before launching, because only the launcher callback can send it
        // once the user answers.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }


}

// Shared helper to get mobile number from prefs
private fun getSelectedMobile(ctx: Context): String? {
    // Two keys from this private preferences file are needed: the selected IMEI and a JSON list of
    // devices. If either one is missing, the function returns null.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The TypeToken keeps the generic element type so Gson builds a List<Device>. Any parse
    // exception makes the whole lookup return null.
    val list = try {
        com.google.gson.Gson().fromJson<List<Device>>(
            listJson,
            object : com.google.gson.reflect.TypeToken<List<Device>>() {}.type
        )
    } catch (_: Exception) {
        return null
    }
    // The first device whose imei equals the selected value wins. If none matches, the result is
    // null and the caller shows the not-found toast.
    val found = list.find { it.imei == selectedImei }
    return found?.sim_card
}

// Helper to send SMS directly
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        // The sent and delivery intents are null, so the success toast only confirms that the call
        // returned without throwing, not that the message arrived.
        val smsManager = android.telephony.SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception thrown while sending is caught and shown to the user in a long toast with
        // its message.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Preview at 360x740dp.
 */
@Preview(showBackground = true, showSystemUi = true, widthDp = 360, heightDp = 740)
@Composable
fun StoreDataInMemoryScreenPreview() {
    QuarivoAppTheme {
        StoreDataInMemoryScreenPreviewContent()
    }
}

/**
 * A shorter 640dp preview for checking that the weighted layout still fits on smaller screens.
 */
@Preview(
    showBackground = true,
    showSystemUi = true,
    widthDp = 360,
    heightDp = 640)
@Composable
fun StoreDataInMemoryScreenSmallPreview() {
    QuarivoAppTheme {
        StoreDataInMemoryScreenPreviewContent()
    }
}

/**
 * Both previews share this body, which gives the screen a fresh nav controller with nothing behind
 * it to pop.
 */
@Composable
private fun StoreDataInMemoryScreenPreviewContent() {
    StoreDataInMemoryScreen(navController = rememberNavController())
}
