/*
 * Shows a screen that sends one of three fixed commands, Report.1, Report.2 or Report.3, as an SMS
 * to the SIM number of the currently selected device. A button tap goes to sendSmsCommand. It asks
 * getSelectedMobile for the number, which is read from a JSON device list in SharedPreferences. If
 * SEND_SMS is already granted, it calls sendSms at once. Otherwise it stores the number and
 * command in two remembered states and launches a permission request, and the launcher callback
 * later reads those states and sends. The top bar is forced to LTR, while the helper card and
 * button column are laid out RTL for the Persian text.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
 * صفحه گزارش وضعیت دستگاه.
 *
 * این صفحه به کاربر اجازه می‌دهد تا دستورات Report.1، Report.2 و Report.3 را
 * از طریق پیامک به دستگاه QUARIVO ارسال کند.
 *
 * @param navController برای ناوبری بین صفحات.
 */
@Composable
fun ReportStatusScreen(navController: NavHostController) {
    // The context is captured once per composition and reused by the click lambdas and the
    // permission callback for Toasts, preference reads and the permission check.
    val ctx = LocalContext.current
    // Every colour and gradient below branches on this flag, so switching the system theme
    // recomposes the screen with the other palette.
    val isDark = isSystemInDarkTheme()

    // Theme definitions for gradients and colors
    val primaryGradient = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))) // Dark top bar
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2))) // Light top bar
    }

    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(listOf( // Dark background gradient
            Color(0xFF121212), // Start color for dark background
            Color(0xFF263238)  // End color for dark background
        ))
    } else {
        Brush.verticalGradient(listOf( // Light background gradient
            Color(0xFFF8F9FA),
            Color(0xFFE3F2FD)
        ))
    }
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    // Each of the three buttons gets its own hue, with a lighter shade in dark mode and a deeper
    // one in light mode.
    val report1Color = if (isDark) Color(0xFF2196F3) else Color(0xFF1976D2) // Color for Report.1
    val report2Color = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C) // Color for Report.2
    val report3Color = if (isDark) Color(0xFFFF9800) else Color(0xFFF57C00) // Color for Report.3

    // Variables to temporarily store pending SMS data.
    // This is a ViewModel-less way to handle this for simplicity in the composable.
    val pendingRecipient = remember { mutableStateOf<String?>(null) }
    // The recipient and message wait here while the permission dialog is open; remember keeps them
    // across recompositions of this screen, and they are written only through the setter lambda
    // passed to sendSmsCommand.
    val pendingMessage = remember { mutableStateOf<String?>(null) }

    // Permission Launcher for SEND_SMS permission
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        val recipient = pendingRecipient.value
        // The callback runs after the user answers the dialog, so it relies on sendSmsCommand
        // having stored both values before calling launch.
        val message = pendingMessage.value
        // If permission is granted but either pending value is null, nothing is sent and no
        // message is shown; a denial shows a Toast and leaves the pending values in place until
        // the next tap overwrites them.
        if (granted && recipient != null && message != null) {
            sendSms(ctx, recipient, message)
            // Both values are cleared after a send so a finished command does not stay stored for
            // a later callback.
            pendingRecipient.value = null // Clear pending data after sending
            pendingMessage.value = null
        } else if (!granted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    // The outer column stacks the fixed-height top bar above the card area, which takes all
    // remaining height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top Bar with back button and title (LTR so the back button stays on the left)
        CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Ltr) {
            // The Box is 64dp tall. The icon is aligned CenterStart and the title Center inside
            // it, so the title stays centred across the full width whatever the icon's size.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp) // Set precise height to 64dp
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart // Ensures content starts from left
            ) {
                // popBackStack leaves this screen for the previous destination on the navigation
                // stack.
                IconButton(
                    onClick = { navController.popBackStack() }, // Navigate back
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp) // Align IconButton to the left with padding
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "بازگشت", // Back
                        tint = Color.White
                    )
                }
                Text(
                    text = "گزارش وضعیت دستگاه", // Device Status Report
                    fontSize = 20.sp,
                    fontFamily = vazirmatnMedium,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier.align(Alignment.Center), // Center the title
                    textAlign = TextAlign.Center
                )
            }
        }

        // گروه کارت‌ها
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The four weighted children share the column's height: 0.64 for the helper card, 0.03
            // for the first spacer, 0.30 for the buttons and 0.03 for the last spacer, which adds
            // up to 1.0, so on a 600dp area the card gets about 384dp and the buttons about 180dp.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // کارت راهنما (RTL فقط در محتوای داخلی)
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                ) {
                    // Padding comes after background, so the helper colour fills the whole card
                    // while the text sits 16dp in from its edges.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // RTL is applied only inside the card, so Alignment.Start and
                        // TextAlign.Start resolve to the right edge for the Persian lines without
                        // flipping the top bar.
                        CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Rtl) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = "گزارش وضعیت دستگاه شما:",
                                    fontSize = 18.sp, // Slightly larger title
                                    fontFamily = vazirmatnMedium,
                                    fontWeight = FontWeight.Bold,
                                    color = textColor,
                                    textAlign = TextAlign.Start
                                )
                                Text(
                                    text = "در این صفحه می‌توانید وضعیت دستگاه مکانیابی QUARIVO خود را ارسال کنید.",
                                    fontSize = 17.sp,
                                    fontFamily = vazirmatnMedium,
                                    color = textColor,
                                    lineHeight = 24.sp,
                                    textAlign = TextAlign.Start
                                )
                                // The three numbered lines describe, in order, what the buttons
                                // labelled (1), (2) and (3) request from the device.
                                Text(
                                    text = "۱. گزارش وضعیت دستگاه: برای درخواست سریع وضعیت.",
                                    fontSize = 17.sp,
                                    fontFamily = vazirmatnMedium,
                                    color = textColor,
                                    lineHeight = 24.sp,
                                    textAlign = TextAlign.Start
                                )
                                Text(
                                    text = "۲. گزارش کامل شماره تماس‌های تنظیم شده: برای بررسی شماره‌های مجاز.",
                                    fontSize = 17.sp,
                                    fontFamily = vazirmatnMedium,
                                    color = textColor,
                                    lineHeight = 24.sp,
                                    textAlign = TextAlign.Start
                                )
                                Text(
                                    text = "۳. تست اتصال GPRS و ارسال یک پیامک به شماره درج شده در سیم کارت دستگاه: برای تست قابلیت‌های ارتباطی.",
                                    fontSize = 17.sp,
                                    fontFamily = vazirmatnMedium,
                                    color = textColor,
                                    lineHeight = 24.sp,
                                    textAlign = TextAlign.Start
                                )
                            }
                        }
                    }
                }

                // فضای کوچک برای جدا سازی کارت بالا از دکمه‌ها
                Spacer(Modifier.weight(0.03f))

                // Buttons Group (RTL محتوا)
                CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Rtl) {
                    // Each button has weight 1f, so the column's height, minus two 12dp gaps, is
                    // split into three equal button heights.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp), // فاصله یکنواخت بین دکمه‌ها
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The command string becomes the SMS body word for word. The trailing
                        // lambda is the setter that sendSmsCommand uses to store the pending
                        // recipient and message.
                        ReportStatusActionButton(
                            text = "گزارش وضعیت دستگاه (۱)",
                            onClick = { sendSmsCommand(ctx, "Report.1", smsPermissionLauncher, pendingRecipient.value, pendingMessage.value) { r, m -> pendingRecipient.value = r; pendingMessage.value = m } },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = report1Color
                        )
                        ReportStatusActionButton(
                            text = "گزارش وضعیت دستگاه (۲)",
                            onClick = { sendSmsCommand(ctx, "Report.2", smsPermissionLauncher, pendingRecipient.value, pendingMessage.value) { r, m -> pendingRecipient.value = r; pendingMessage.value = m } },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = report2Color
                        )
                        ReportStatusActionButton(
                            text = "گزارش وضعیت دستگاه (۳)",
                            onClick = { sendSmsCommand(ctx, "Report.3", smsPermissionLauncher, pendingRecipient.value, pendingMessage.value) { r, m -> pendingRecipient.value = r; pendingMessage.value = m } },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = report3Color
                        )
                    }
                }

                // فضای کوچک زیر گروه دکمه‌ها
                Spacer(Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Draws one report button as a coloured rounded card whose entire surface is clickable, showing a
 * single centred white label.
 */
@Composable
fun ReportStatusActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    buttonColor: Color
) {
    // The shadow is drawn by a modifier with the same 12dp shape, while the card's own elevation
    // is 0, so only one shadow appears and it follows the rounded corners.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = buttonColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // clickable sits on a Box that fills the clipped card, so a tap anywhere on the button
        // triggers onClick and the ripple stays inside the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // With maxLines set to 1, a label too long for the width is cut off rather than
            // wrapped onto a second line.
            Text(
                text = text,
                color = Color.White,
                fontSize = 16.sp,
                fontFamily = vazirmatnMedium,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1 // Force single line
            )
        }
    }
}

/**
 * Resolves the destination number and then either sends the command now or defers it behind a
 * SEND_SMS permission request.
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // A null result covers several cases: no selected device stored, no device list stored,
    // unparsable JSON, no device with a matching IMEI, or a matching device with a null sim_card.
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // The permission is checked on every tap; when it is already granted, the command goes
    // straight to sendSms and the pending state is not touched.
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
        // The values must be stored before launch, because the launcher's callback reads them back
        // from state rather than receiving them from this call.
        setPending(mobileNumber, command) // Store command while waiting for permission
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    } else {
        sendSms(ctx, mobileNumber, command)
    }
}

/**
 * Returns the sim_card of the device whose imei equals the stored QUARIVO_SELECTED value,
 * searching the JSON array stored under QUARIVO_LIST in the private quarivo_prefs file.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val sp = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selected = sp.getString("QUARIVO_SELECTED", null) ?: return null
    val json = sp.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the generic type List<Device> at runtime, so Gson
    // builds Device objects instead of generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // Any parse exception returns null, so corrupt stored JSON gets the same "number not found"
    // Toast as a missing number.
    val list: List<Device> = try { Gson().fromJson(json, type) } catch (_: Exception) { return null }
    // If several devices share the selected IMEI, the first one in list order is used.
    val device = list.firstOrNull { it.imei == selected }
    return device?.sim_card
}

/**
 * Hands the text to the platform SMS service and reports the outcome with a Toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager: SmsManager = SmsManager.getDefault()
        // The sent and delivery intents are null, so the success Toast only means the message was
        // handed off, not that it was sent or delivered. An empty recipient or message makes
        // sendTextMessage throw, which lands in the catch below.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show() // Command sent
    } catch (e: Exception) {
        // The exception's message is appended to the error Toast and may read "null" when the
        // exception carries no message.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show() // Error sending SMS
    }
}

/**
 * Renders the full screen inside the app theme, with a fresh NavController so the back button has
 * a controller to call.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ReportStatusScreenPreview() {

    QuarivoAppTheme {
        ReportStatusScreen(navController = rememberNavController())
    }
}

/**
 * Renders the same screen with the same settings as the preview above.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ReportStatusScreenSmallPreview() {

    QuarivoAppTheme {
        ReportStatusScreen(navController = rememberNavController())
    }
}
