/*
 * Shows a screen where the user types a UTC offset and sends it as an SMS command to the phone
 * number of the currently selected device. Text typed into timezoneInput goes through the button's
 * onClick into sendTimezoneCommandWithPermission. That function converts digits, validates with
 * validateTimezone, builds the "Utc" body and looks up the number via getSelectedMobile. It then
 * either calls sendSms at once, or stores recipient and message in the screen's pending state and
 * requests SEND_SMS. The permission launcher's callback reads that pending state to finish the
 * send, so it must be written before the launch.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.widget.Toast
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.util.Validators
import java.util.regex.Pattern

@Composable
fun TimezoneScreen(navController: NavHostController) {
    // The same context is used for toasts, shared preferences, the permission check and
    // SmsManager.
    val ctx = LocalContext.current
    // Raw, unvalidated text, kept across recompositions by remember but not across configuration
    // changes.
    var timezoneInput by remember { mutableStateOf("") }

    // Theme colors
    val isDark = isSystemInDarkTheme()
    // Colors follow the system dark mode setting rather than any value from QuarivoAppTheme.
    val primaryGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))

    val backgroundBrush = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))

    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // حالتهای مربوط به مجوز پیامک
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Both values are set only when the permission is missing, and they are cleared only after the
    // callback sends.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // Runs after the system permission dialog closes and sends only when both pending values are
    // non-null. A grant with nothing pending does nothing.
    val smsPermissionLauncher =
        androidx.activity.compose.rememberLauncherForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted && pendingRecipient != null && pendingMessage != null) {
                sendSms(ctx, pendingRecipient!!, pendingMessage!!)
                pendingRecipient = null
                pendingMessage = null
            } else if (!isGranted) {
                // On denial the pending values stay set. The next button press overwrites them
                // through setPending before a new request.
                Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }

    // Vertical stack with a fixed 64dp header on top; the padded Box below takes all remaining
    // height.
    Column(modifier = Modifier
        .fillMaxSize()
        .background(backgroundBrush)) {
        // Header is laid out LTR so the back button stays on the left
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(primaryGradient)) {
                // Tapping the start edge of the header returns to the previous destination on the
                // back stack.
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)) {
                }
                // centered header text (bigger) placed at center
                Text(text = "تنظیم منطقه زمانی", modifier = Modifier.align(Alignment.Center), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = vazirmatnMedium, textAlign = TextAlign.Center)
            }
        }
        Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            // Child heights are split by weight: 0.64 info card, 0.03 gap, 0.30 controls, 0.03
            // bottom gap. The weights sum to 1.0, so each is a direct fraction of the remaining
            // height.
            Column(modifier = Modifier.fillMaxSize()) {
                // Share percentages of the remaining area for each section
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
                        // The shown value is a fixed string and is not updated from timezoneInput
                        // or from any sent command.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Text(
                                text = "Utc+03:30",
                                color = textColor,
                                fontSize = 14.sp,
                                fontFamily = vazirmatnMedium
                            )
                        }
                    }
                }
                // small spacer between sections: ~3%
                Spacer(modifier = Modifier.weight(0.03f))
                // Section 2: buttons
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // The text field box, the button and the trailing spacer each have weight 1f,
                    // so they get equal thirds of this section after the two 12dp gaps.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // inner vertical box to center the input
                        Box(
                            modifier = Modifier
                                .weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // Force LTR typing for correct UTC formatting
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // Use TextField (no borders) with placeholder "+03:15"
                                androidx.compose.material3.TextField(
                                    value = timezoneInput,
                                    onValueChange = { timezoneInput = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    placeholder = { Text(text = "+03:15", color = secondaryTextColor) },
                                    colors = TextFieldDefaults.colors(
                                        focusedTextColor = textColor,
                                        unfocusedTextColor = textColor,
                                        focusedContainerColor = surfaceColor,
                                        unfocusedContainerColor = surfaceColor,
                                        focusedIndicatorColor = Color.Transparent,
                                        unfocusedIndicatorColor = Color.Transparent
                                    )
                                )
                            }
                        }
                        // يك دکمۀ اصلی برای ارسال دسترور
                        TimezoneActionButton(
                            text = "«ارسال دستور»", 
                            onClick = { sendTimezoneCommandWithPermission(ctx, timezoneInput, smsPermissionLauncher, pendingRecipient, pendingMessage) {
                                // Writes the screen's pending state, which the permission
                                // launcher's callback reads once the user answers the dialog.
                                recip, msg -> pendingRecipient = recip; pendingMessage = msg
                            } }, 
                            modifier = Modifier.weight(1f), isDark = isDark, accentColor = accentColor
                        )
                        // Takes the last third so the button keeps the same height as the input
                        // instead of stretching to the bottom.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
                // Matches the 0.03 gap above so the sections keep their proportions.
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

@Composable
fun TimezoneActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow modifier is applied before clip with clip = false, so the shadow draws outside
    // the rounded shape. Card elevation is 0dp so only this shadow shows.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = accentColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Use a Box so the clickable covers the full card area and text centers
        Box(modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClick), contentAlignment = Alignment.Center) {
            // A single line, so a label that is too long is cut off rather than wrapped.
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
 * Checks run in a fixed order: format, then device number, then permission. Each failure shows a
 * toast and returns, so no SMS is sent and no pending state is written.
 */
private fun sendTimezoneCommandWithPermission(
    ctx: android.content.Context,
    timezoneInput: String,
    smsPermissionLauncher: androidx.activity.result.ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Convert Persian digits to English digits then validate
    val timezone = Validators.convertPersianToEnglish(timezoneInput)
    // "+03:30" passes. "3:30" fails for lacking a sign, "+12:00" fails because the hour tops out
    // at 11, and "+03:60" fails because the minutes top out at 59.
    if (!validateTimezone(timezone)) {
        Toast.makeText(ctx, "لطفا یک منطقه زمانی معتبر وارد کنید.", Toast.LENGTH_LONG).show()
        return
    }
    
    // Prepare the command with "Utc" prefix
    val commandBody = "Utc$timezone"
    
    // Get the mobile number from the selected device
    val mobileNumber = getSelectedMobile(ctx)
    // Null covers no selected IMEI, no stored list, unparsable JSON, no device with that IMEI, or
    // a device whose sim_card is null.
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    
    // Send the SMS command
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        // For input "+03:30" the text sent is "Utc+03:30".
        sendSms(ctx, mobileNumber, commandBody)
    } else {
        // Must run before launch, because the launcher callback reads the pending values as soon
        // as the dialog returns.
        setPending(mobileNumber, commandBody)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Accepts only a sign, a two-digit hour from 00 to 11, a colon and two-digit minutes from 00 to
 * 59. Single digits such as "+3:30" fail.
 */
private fun validateTimezone(timezone: String): Boolean {
    // Pattern for timezone format: +HH:MM or -HH:MM (HH: 00-11, MM: 00-59)
    val pattern = "^[+-](0[0-9]|1[01]):(0[0-9]|[1-5][0-9])$"
    // The pattern is compiled on every call, and matches() requires the whole string to fit, not
    // just a prefix.
    return Pattern.compile(pattern).matcher(timezone).matches()
}

// Helper function to get selected mobile number
private fun getSelectedMobile(ctx: android.content.Context): String? {
    // The same file and keys must match wherever the device list and selection are written.
    val prefs: SharedPreferences = ctx.getSharedPreferences("quarivo_prefs", android.content.Context.MODE_PRIVATE)
    // Either missing key ends the lookup with null before any JSON is parsed.
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    
    // TypeToken keeps the generic List<Device> type so Gson builds Device objects rather than
    // untyped maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // A parse failure returns null, the same result as a missing number, so the caller shows its
    // "number not found" toast.
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }
    
    // If several devices share the selected IMEI, the first one in the stored list wins.
    return list.firstOrNull { it.imei == selectedImei }?.sim_card
}

/**
 * Sends a single text part with no sent or delivery intents. The success toast therefore means
 * SmsManager accepted the message, not that it was delivered.
 */
private fun sendSms(ctx: android.content.Context, recipient: String, message: String) {
    // Any exception from getting the manager or sending is caught, and its message is shown in a
    // long toast.
    try {
        val smsManager = android.telephony.SmsManager.getDefault()
        smsManager.sendTextMessage(
            recipient,
            null,
            message,
            null,
            null
        )
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Renders the screen at the default preview size, wrapped in the app theme.
 */
@androidx.compose.ui.tooling.preview.Preview(name = "Timezone Screen - Normal", showBackground = true)
@Composable
fun TimezoneScreenPreview() {
    // The nav controller comes from rememberNavController, so back navigation in the preview has
    // no real back stack behind it.
    QuarivoAppTheme {
        TimezoneScreen(navController = rememberNavController())
    }
}

/**
 * Same screen at 360dp width, to check that the weighted sections and the single-line button label
 * still fit.
 */
@androidx.compose.ui.tooling.preview.Preview(name = "Timezone Screen - Small", showBackground = true, widthDp = 360)
@Composable
fun TimezoneScreenSmallPreview() {
    QuarivoAppTheme {
        TimezoneScreen(navController = rememberNavController())
    }
}
