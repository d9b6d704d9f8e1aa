/*
 * Shows a screen that turns off a remote device's microphone access by sending the text command
 * "Mic.off" as an SMS to that device's SIM number. The device is found from shared preferences: a
 * selected IMEI is matched against a stored JSON list of devices. MicOffScreen draws the layout
 * and owns the SEND_SMS permission launcher. If the permission is already held, sendSmsCommand
 * sends at once. Otherwise it stores the recipient and command in the screen's pending state and
 * launches the permission request, and the launcher callback later sends and clears them.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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

@Composable
fun MicOffScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Every colour and gradient below is picked from the system dark-theme flag read here, so the
    // screen recolours when the system theme changes.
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
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)

    // These two values carry one SMS across the permission dialog. They are written by
    // sendSmsCommand through setPending and read in the result callback, which only sends when
    // both are non-null.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            if (isGranted) {
                // The state is copied into locals first so the null check smart-casts them to
                // non-null for sendSms.
                val recipient = pendingRecipient
                val message = pendingMessage
                if (recipient != null && message != null) {
                    sendSms(context, recipient, message)
                    // Clearing the pair after sending keeps a later grant from resending an old
                    // command.
                    pendingRecipient = null
                    pendingMessage = null
                }
            } else {
                // On denial nothing is sent and the pending pair is left as it is.
                Toast.makeText(context, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top bar is forced left-to-right, so the back arrow stays at the left edge no matter
        // how the rest of the screen is laid out.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)) {
                    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White)
                }
                Text(
                    text = "دسترسی کاربر به میکروفن قطع",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.Center
                )
            }
        }

        Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The four weighted children of this column are 0.64, 0.03, 0.3 and 0.03, which
                // add up to 1. They split all the height left after the 12dp padding.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.64f),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    shape = RoundedCornerShape(16.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The background is drawn before the clip modifier, so its rounded corners
                    // come from the Card's own 16dp shape rather than from this clip.
                    Box(modifier = Modifier.fillMaxSize().background(helperCardColor).clip(RoundedCornerShape(16.dp)).padding(16.dp), contentAlignment = Alignment.TopStart) {
                        // Right-to-left direction is set here so the content starts from the right
                        // side.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            MicOffContent(textColor)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The two weight-1 spacers around the button centre it vertically. The
                        // button gets a third of the height left after the two 12dp gaps from
                        // spacedBy.
                        Spacer(modifier = Modifier.weight(1f))
                        // The lambda is kept across recompositions and is rebuilt only when the
                        // context or the launcher changes. It still sees current pending values,
                        // because the delegated state is read each time it runs.
                        val onMicOffClick = remember(context, smsPermissionLauncher) {
                            {
                                sendSmsCommand(
                                    ctx = context,
                                    command = "Mic.off",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { recipient, message -> pendingRecipient = recipient; pendingMessage = message }
                                )
                            }
                        }
                        MicOffActionButton(
                            text = "غیر فعال کردن دسترسی کاربر به میکروفن",
                            onClick = onMicOffClick,
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

@Composable
fun MicOffActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, isDark: Boolean, accentColor: Color) {
    // The shadow comes from the shadow modifier, which draws outside the shape because clip is
    // false. The Card's own elevation is zero, so no second shadow is drawn.
    Card(
        modifier = modifier.fillMaxWidth().shadow(elevation = 6.dp, shape = RoundedCornerShape(12.dp), clip = false).clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The clickable Box fills the whole card, so a tap anywhere on the coloured area runs
        // onClick.
        Box(modifier = Modifier.fillMaxSize().clickable(onClick = onClick), contentAlignment = Alignment.Center) {
            Text(
                text = text,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                maxLines = 2,
                lineHeight = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Sends command to the selected device's number if SEND_SMS is already granted. Otherwise it
 * stores the pair with setPending and starts the permission request, and nothing is sent until the
 * launcher's callback runs. If no number can be found, it shows a toast and returns without asking
 * for permission.
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    val recipient = getSelectedMobile(ctx)
    if (recipient == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, recipient, command)
    } else {
        // Keep the command until the permission result arrives, then it is sent from the launcher callback.
        setPending(recipient, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns null in four cases: no selected IMEI is stored, no device list is stored, the JSON
 * cannot be parsed as a list of Device, or no entry matches. For example, if the list holds two
 * devices and the second one's imei equals the stored selection, the second one's sim_card is
 * returned. With duplicate IMEIs, the first match wins.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val json = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the generic List<Device> type, so Gson builds Device
    // objects rather than untyped maps.
    val type = object : TypeToken<List<Device>>() {}.type
    val list: List<Device> = try { Gson().fromJson(json, type) } catch (_: Exception) { return null }
    val match = list.firstOrNull { it.imei == selectedImei }
    return match?.sim_card
}

/**
 * The success toast only means the message was handed to the platform. No sent or delivery intents
 * are passed, so a later failure is never reported.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        // The deprecated default SmsManager uses the device's default SMS subscription.
        @Suppress("DEPRECATION")
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception thrown while sending, such as an IllegalArgumentException from
        // sendTextMessage when the recipient or message is empty, is shown to the user instead of
        // crashing the screen.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

@Preview(showBackground = true)
@Composable
fun MicOffScreenPreview() {
    QuarivoAppTheme {
        MicOffScreen(navController = rememberNavController())
    }
}

/**
 * This second preview uses a small 320 by 640 dp frame to check how the weighted layout and the
 * two-line button text fit.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 640)
@Composable
fun MicOffScreenSmallPreview() {
    QuarivoAppTheme {
        MicOffScreen(navController = rememberNavController())
    }
}
