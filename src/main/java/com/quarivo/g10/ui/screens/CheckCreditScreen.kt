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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

/**
 * Screen for querying the remaining credit of the selected device's SIM card.
 *
 * Shows an info card and two operator buttons (Irancell and Hamrahe Aval) that send the query command
 * by SMS to the device's SIM number; requests SEND_SMS permission when necessary and sends the pending
 * message once permission is granted.
 *
 * @param navController NavHostController used for back navigation from the header
 */
@Composable
fun CheckCreditScreen(navController: NavHostController) {
    // This context is captured by the permission callback and the button handlers for toasts,
    // preferences and sending.
    val context = LocalContext.current
    val isDarkTheme = isSystemInDarkTheme()

    // Colors
    // Gradient for the header
    val headerGradient = if (isDarkTheme) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }
    val backgroundBrush = if (isDarkTheme) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    val cardColor = if (isDarkTheme) Color(0xFF2D2D2D) else Color.White
    val deviceItemColor = if (isDarkTheme) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDarkTheme) Color.White else Color(0xFF424242)
    val deviceNameColor = if (isDarkTheme) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val buttonColor = if (isDarkTheme) Color(0xFF2196F3) else Color(0xFF1976D2)
    val irancellButtonColor = if (isDarkTheme) Color(0xFF2196F3) else Color(0xFF1976D2)
    val hamrahAvalButtonColor = if (isDarkTheme) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val helperCardColor = if (isDarkTheme) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Permission / pending operation state
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // Permission launcher
    val sendSmsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            if (isGranted && pendingRecipient != null && pendingMessage != null) {
                sendSms(context, pendingRecipient!!, pendingMessage!!)
                pendingRecipient = null
                pendingMessage = null
            } else if (!isGranted) {
                Toast.makeText(context, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }
    )

    // Root container
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
    ) {
        // Header area - gradient + centered title, laid out LTR
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The header is forced to LTR so that CenterStart puts the back arrow on the left
            // whatever the app's locale.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(headerGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Back icon placed at start (left in LTR)
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
                // Title centered
                Text(
                    text = "شارژ باقیمانده سیم کارت ردیاب",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Body content
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(12.dp), contentAlignment = Alignment.TopStart) {
            // The weights sum to 1.0 (0.64 + 0.03 + 0.3 + 0.03), so they split the height left
            // after padding. In the 720dp preview that is 720 - 64 header - 24 padding = 632dp,
            // giving the card about 404dp and the button area about 190dp.
            Column(modifier = Modifier.fillMaxSize()) {
                // Instruction card
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    elevation = CardDefaults.cardElevation(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                ) {
                    // The background comes before clip in the chain, so the rounded corners of the
                    // fill come from the Card's own shape.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // RTL makes the Persian paragraph start from the right, and Start and End
                        // resolve against this direction rather than the app's.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Text(
                                text = buildAnnotatedString {
                                    append("این قابلیت برای دستگاه‌های پایین‌رده یا جایی که دسترسی آنلاین به سایت شارژ دستگاه وجود ندارد، طراحی شده است.\n\n")
                                    append("در صورت انتخاب این گزینه، یک پیامک حاوی ")
                                    // buttonColor is used only to highlight these phrases. It
                                    // matches the Irancell button color in both themes.
                                    withStyle(SpanStyle(color = buttonColor)) {
                                        append("کد استعلام شارژ")
                                    }
                                    // U+202A and U+202C wrap the Latin word in a left-to-right
                                    // embedding, so it keeps its order inside the right-to-left
                                    // Persian sentence.
                                    append(" به صورت خودکار آماده می‌شود. تنها کاری که باید انجام دهید این است که آن را از طریق گوشی خود به شماره \u202AUssd\u202C ارسال کنید.\n\n")
                                    append("پس از ارسال، \u202AUssd\u202C پاسخ خود را (معمولاً از طریق همان پیامک یا یک پیامک جدید) ارسال خواهد کرد که حاوی ")
                                    withStyle(SpanStyle(color = buttonColor)) {
                                        append("میزان شارژ باقیمانده")
                                    }
                                    append(" کارت SIM شمیاست.\n\n")
                                    append("توجه داشته باشید که ممکن است پاسخ شارژ با تأخیر یا بدون فرمت خاصی ارسال شود و نیازمند بررسی باشد.")
                                },
                                textAlign = TextAlign.Start,
                                fontSize = 16.sp,
                                lineHeight = 24.sp,
                                color = textColor,
                                fontFamily = vazirmatnMedium
                            )
                        }
                    }
                }

                Spacer(Modifier.weight(0.03f))

                // Credit check area with two buttons
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Our two check buttons (Irancell then HamrahAval)
                        CheckCreditActionButton(
                            text = "استعلام شارژ (ایرانسل)",
                            onClick = {
                                sendSmsCommand(
                                    context = context,
                                    command = "Ussd*555*1*2#",
                                    launcher = sendSmsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    pendingCommandSetter = { recipient, message ->
                                        pendingRecipient = recipient
                                        pendingMessage = message
                                    }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDarkTheme,
                            buttonColor = irancellButtonColor
                        )

                        CheckCreditActionButton(
                            text = "استعلام شارژ (همراه اول)",
                            onClick = {
                                sendSmsCommand(
                                    context = context,
                                    command = "Ussd*140*11#",
                                    launcher = sendSmsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    pendingCommandSetter = { recipient, message ->
                                        pendingRecipient = recipient
                                        pendingMessage = message
                                    }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDarkTheme,
                            buttonColor = hamrahAvalButtonColor
                        )

                        // This third weight-1 slot leaves the bottom third of the button area
                        // empty. In the 720dp preview each button gets about (190 - 2 * 12
                        // spacing) / 3 ≈ 55dp.
                        Spacer(Modifier.weight(1f))
                    }
                }

                Spacer(Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Renders a clickable action button styled as a rounded card with centered text.
 *
 * @param text The button label displayed centrally on a single line.
 * @param onClick Called when the button is tapped.
 * @param modifier Modifier applied to the button container.
 * @param isDark Whether the dark theme is active (not used for styling).
 * @param buttonColor Background color of the button card.
 */
@Composable
fun CheckCreditActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    buttonColor: Color
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = buttonColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The click target fills the whole card, so a tap anywhere on the button triggers the
        // command.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // Labels are limited to one line, so on narrow screens such as the 320dp preview a
            // long label is cut off rather than wrapped.
            Text(
                text = text,
                color = Color.White,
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
 * Sends [command] by SMS to the SIM number of the currently selected Quarivo device, or stores it to send once SEND_SMS permission is granted.
 *
 * If the device mobile number is unavailable, a toast is shown and no action is taken. If SEND_SMS is already granted, the SMS is sent immediately; otherwise the recipient and message are recorded via `pendingCommandSetter` and the permission launcher is invoked.
 *
 * @param context Android Context used for permission checks and Toast messages and to read the selection from shared preferences.
 * @param command The command text to send.
 * @param launcher ActivityResultLauncher used to request the SEND_SMS permission when it is not granted.
 * @param pendingRecipient Currently pending recipient.
 * @param pendingMessage Currently pending message.
 * @param pendingCommandSetter Callback that records the pending recipient and message when permission must be requested.
 */
private fun sendSmsCommand(
    context: Context,
    command: String,
    launcher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    pendingCommandSetter: (String, String) -> Unit
) {
    val primaryMobile = getSelectedMobile(context)

    if (primaryMobile == null) {
        Toast.makeText(context, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // Any result other than PERMISSION_GRANTED takes the request path.
    when (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)) {
        PackageManager.PERMISSION_GRANTED -> {
            sendSms(context, primaryMobile, command)
        }
        else -> {
            // The pending pair must be recorded before launching, because the result callback
            // reads it to decide what to send once the user answers the dialog.
            pendingCommandSetter(primaryMobile, command)
            launcher.launch(Manifest.permission.SEND_SMS)
        }
    }
}

/**
 * Retrieve the SIM/mobile number of the currently selected device from SharedPreferences.
 *
 * @return The `sim_card` value of the selected device, or `null` if no device is selected, the device list is missing, parsing fails, or the selected IMEI does not match any device.
 */
private fun getSelectedMobile(context: Context): String? {
    val prefs = context.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)

    // Both the selection and the stored list are required. If either key is absent, the result is
    // null.
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val json = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the List<Device> element type at runtime, which
    // erasure would otherwise drop, so Gson can build Device objects.
    val type = object : TypeToken<List<Device>>() {}.type

    // Any parse failure is treated like a missing selection, so the caller shows the "number not
    // found" toast instead of crashing.
    val devices = try { Gson().fromJson<List<Device>>(json, type) } catch (_: Exception) { return null }

    // The match is on IMEI. If several devices share the selected IMEI, the first in stored order
    // wins.
    return devices.firstOrNull { it.imei == selectedImei }?.sim_card
}

/**
 * Sends [message] as an SMS to [recipient] and reports the result with a toast.
 *
 * This function assumes the SEND_SMS permission has already been granted before calling.
 */
private fun sendSms(context: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // No sent or delivery intents are passed, so success only means the text was handed to
        // SmsManager, not that it reached the SIM.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(context, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any failure in sending, such as IllegalArgumentException for an empty recipient or body,
        // ends up here. The exception message is shown to the user as is.
        Toast.makeText(context, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Preview of the credit-check screen.
 */
@Preview(
    name = "Check Credit Screen - Light",
    showBackground = true,
    widthDp = 360,
    heightDp = 720
)
@Composable
fun CheckCreditScreenPreview() {
    QuarivoAppTheme {
        CheckCreditScreen(navController = rememberNavController())
    }
}

@Preview(name = "Check Credit Screen - Small", showBackground = true, widthDp = 320, heightDp = 480)
/**
 * Small-screen preview of the "check credit" screen.
 */
@Composable
fun CheckCreditScreenSmallPreview() {
    QuarivoAppTheme {
        CheckCreditScreen(navController = rememberNavController())
    }
}
