/*
 * Shows a screen from which the user asks the currently selected device for a new password by text
 * message. Tapping the single action button looks up that device's SIM number in shared
 * preferences and sends the fixed body "Password" to it. RequestPasswordScreen owns the UI and two
 * pending values. sendSmsCommand checks the SEND_SMS permission and either sends at once through
 * sendSms, or parks the recipient and body in that pending state and launches the permission
 * request, whose callback sends the parked message once permission is granted. Colors follow the
 * system dark-mode flag rather than the theme.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
fun RequestPasswordScreen(navController: NavHostController) {
    // Captured once so the toasts and the permission callback below all use the same context.
    val ctx = LocalContext.current
    // Every color pair below is chosen from this flag, so the screen follows the system setting
    // even inside QuarivoAppTheme.
    val isDark = isSystemInDarkTheme()

    // Colors
    val primaryGradient = if (isDark) Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    val backgroundBrush = if (isDark) Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val subtitleColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val warningColor = Color(if (isDark) 0xFFFF9800 else 0xFFF57C00)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // مقادیر موقت برای اجرای نهایی SMS پس از گرفتن پرمیشن
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Both values are written together through sendSmsCommand's setPending callback and read only
    // in the launcher result. remember keeps them across recompositions but not across a
    // configuration change.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // لانچر پرمیشن SMS
    val smsPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted && pendingRecipient != null && pendingMessage != null) {
                // The non-null assertions hold because the condition just checked both values.
                // Clearing them afterwards leaves no stale message for the next permission result.
                sendSms(ctx, pendingRecipient!!, pendingMessage!!)
                pendingRecipient = null
                pendingMessage = null
            } else if (!granted) {
                // On denial only this toast appears. On a grant with nothing parked, the callback
                // does nothing.
                Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }

    // ---------- اسکلت ----------
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
    ) {
        // ---------- Header ----------
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The header is forced left-to-right, so CenterStart puts the back button on the left
            // and the auto-mirrored arrow points left whatever the app's locale.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Going back simply pops the navigation back stack; nothing is passed to the
                // previous screen.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp),
                    content = {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                )

                Text(
                    text = "درخواست رمز جدید از سرور",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontFamily = vazirmatnMedium,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }

        // ---------- Body ----------
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp)
        ) {
            // The weights 0.64 + 0.03 + 0.30 + 0.03 sum to 1.0, so the info card takes 64% of the
            // body height, the button area 30% and the two spacers 3% each.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // --- Card اطلاعات به کاربر ---
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.64f),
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
                        // Only the info text is laid out right-to-left; the header above stays
                        // left-to-right.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            RequestPasswordTextContent(textColor, warningColor)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                // --- دکمه‌ها در سمت راست ---
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Three children of weight 1 share this area after two 12dp gaps. For example,
                    // a 324dp area leaves 300dp, so the button is 100dp tall. The two empty
                    // spacers hold the button at that one-third share, at the top.
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // دکمه ارسال درخواست رمز
                        RequestPasswordActionButton(
                            text = "درخواست رمز جدید",
                            isDark = isDark,
                            accentColor = accentColor,
                            modifier = Modifier.weight(1f),
                            onClick = {
                                sendSmsCommand(
                                    ctx,
                                    "Password",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { recipient, message ->
                                    pendingRecipient = recipient
                                    // This runs only when permission is missing. When it is
                                    // already granted, the message goes out directly and the
                                    // pending values are left as they were.
                                    pendingMessage = message
                                }
                            }
                        )

                        // دو جای خالی هم‌وزن دکمه
                        Spacer(Modifier.weight(1f))
                        Spacer(Modifier.weight(1f))
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

@Composable
fun RequestPasswordActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow modifier draws the 6dp elevation while the card's own elevation is 0dp, so only
    // one shadow shows. The clip after it keeps content and ripple inside the 12dp corners.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(12.dp),
                clip = false
            )
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = accentColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The Box fills the card, so the whole card surface is the touch target, not just the
        // label.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The label is limited to one line, so a long text is cut rather than growing the
            // button.
            Text(
                text = text,
                color = Color.White,
                fontSize = 16.sp,
                fontFamily = vazirmatnMedium,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

// ---------------- helpers: SMS command ----------------
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Null here covers no selection, no stored list, an unparsable list, or no device matching the
    // selection.
    val recipient = getSelectedMobile(ctx)
    if (recipient == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // بررسی پرمیشن SEND_SMS
    val granted = ContextCompat.checkSelfPermission(
        ctx,
        Manifest.permission.SEND_SMS
    ) == PackageManager.PERMISSION_GRANTED

    // The command is sent verbatim as the SMS body; from this screen that body is "Password".
    if (granted) {
        sendSms(ctx, recipient, command)
    } else {
        // ذخیره موقت تا بعد از گرفتن اجازه، در callback ارسال شود
        setPending(recipient, command)
        // launch returns immediately. The result arrives later in the launcher callback in
        // RequestPasswordScreen, which reads the values set just above.
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

private fun getSelectedMobile(ctx: Context): String? {
    // Both keys are read from the private "quarivo_prefs" file. The selection key holds an IMEI
    // that is matched against the stored device list.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass preserves the generic type List<Device> at runtime, which
    // Gson needs to build Device objects instead of maps.
    val type = object : TypeToken<List<Device>>() {}.type
    val deviceList = try {
        Gson().fromJson<List<Device>>(listJson, type)
    } catch (e: Exception) {
        // A parse failure is treated like missing data, so the caller shows its not-found toast.
        return null
    }
    // If several devices share the selected IMEI, the first one wins; its sim_card value becomes
    // the SMS recipient.
    return deviceList.find { it.imei == selectedImei }?.sim_card
}

private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // The sent and delivery intents are null, so no status comes back. The toast that follows
        // confirms only that the message was handed to SmsManager, not that it arrived.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception thrown while sending, such as a SecurityException or a rejected argument,
        // becomes a long toast showing its message.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// ---------- Previews ----------
@Preview(showBackground = true, name = "Request Password - Expanded (Tablet)")
@Composable
fun RequestPasswordScreenPreview() {
    // The screen is wrapped in the app theme, yet its own colors still come from the system
    // dark-mode flag.
    QuarivoAppTheme {
        RequestPasswordScreen(navController = rememberNavController())
    }
}

/**
 * This renders the same composition as the preview above; the annotation sets only its name and
 * background.
 */
@Preview(showBackground = true, name = "Request Password - Small Height (Phone)")
@Composable
fun RequestPasswordScreenSmallPreview() {
    QuarivoAppTheme {
        RequestPasswordScreen(navController = rememberNavController())
    }
}
