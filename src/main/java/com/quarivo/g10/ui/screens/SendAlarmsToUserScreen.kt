/*
 * Renders a screen with a gradient top bar, a helper card and a green button that texts the
 * command "User" to the SIM number of the selected device. Pressing the button runs
 * sendSmsCommand, which looks the number up with getSelectedMobile from shared preferences. It
 * then either sends at once through sendSms or, without SEND_SMS permission, stores the recipient
 * and command in the screen's pending state and asks for the permission. The launcher callback
 * created in SendAlarmsToUserScreen finishes the send once permission is granted, and outcomes are
 * shown to the user as Toasts.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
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

/**
 * Builds the screen and owns the pending-send state and the permission launcher that
 * sendSmsCommand uses. Colors are picked once per composition from the system dark-mode flag, so
 * switching the system theme recomposes the screen with the other palette.
 */
@Composable
fun SendAlarmsToUserScreen(navController: NavHostController) {
    // The composition's context is captured once and reused for Toasts, the permission check,
    // shared preferences and the SMS send, including inside the launcher callback.
    val ctx = LocalContext.current

    // ---- Dynamic color usage ----
    val isDark = isSystemInDarkTheme()

    // Gradients
    val primaryGradient = if (isDark)
        // Each color below is a two-way choice on isDark; the light and dark values are fixed ARGB
        // constants, not theme colors.
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))) // blue -> dark blue
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2))) // light blue -> blue

    val backgroundBrush = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238))) // near black -> dark blue grey
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD))) // very light grey -> very light blue

    // Card colors
    val cardPrimaryColor = if (isDark)
        Color(0xFF2D2D2D) // dark card
    else
        Color.White

    val cardSecondaryColor = if (isDark)
        Color(0xFF37474F) // dark blue grey
    else
        Color(0xFFF5F5F5) // very light grey

    // Text colors
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)

    // Accent color for the action button
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C) // green in dark, darker green in light

    // Helper card background
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Permission / pending states
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Recipient and message are kept in remembered state so that they survive the recomposition
    // and are still readable when the permission result arrives later.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // The launcher is registered during composition, as the activity result API requires, so it
    // cannot be created inside the button's click handler.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            if (granted && pendingRecipient != null && pendingMessage != null) {
                // The null checks in the condition mean the two assertions here cannot throw; both
                // values are cleared after sending so that a later grant does not resend the same
                // command.
                sendSms(ctx, pendingRecipient!!, pendingMessage!!)
                pendingRecipient = null
                pendingMessage = null
            } else if (!granted) {
                // On denial only a Toast is shown; the pending values are left as they were.
                Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }
    )

    // ------------------ Layout ------------------
    Column(modifier = Modifier.fillMaxSize().background(backgroundBrush)) {

        // Use LTR only for the top bar
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // ---- Top gradient bar ----
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // back button at start (left -> used with LTR)
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "بازگشت",
                        tint = Color.White
                    )
                }

                // centered title in Persian
                Text(
                    text = "ارسال هشدارها به کاربر",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Main content area
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The four weights add up to 1.0, so the helper card takes 64% of the height left
            // after the top bar and padding, the button area 30%, and each gap 3%.
            Column(modifier = Modifier.fillMaxSize()) {

                // Top helper card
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
                            .padding(16.dp)
                    ) {
                        // Helper text
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            // The called function returns a composable lambda, and the trailing
                            // parentheses invoke it straight away in this RTL scope.
                            SendAlarmsToUserScreenTextContent(textColor)()
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                // Below: action button (RTL layout)
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Inside this area two equal-weight spacers surround the equal-weight button,
                    // so the button gets one third of the area's height after the two 12 dp gaps.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // first empty area (push)
                        Spacer(modifier = Modifier.weight(1f))

                        // Action button
                        SendAlarmsToUserActionButton(
                            text = "ارسال هشدارها به کاربر",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "User",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage
                                ) { r, m -> pendingRecipient = r; pendingMessage = m }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )

                        // second empty area
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}
/**
 * Draws a rounded, shadowed card in the accent color that acts as a button and fills whatever size
 * its modifier gives it; the label is limited to two centered white lines.
 */
@Composable
fun SendAlarmsToUserActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The click target is a Box filling the whole card, so a tap anywhere on the card runs
        // onClick.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
                maxLines = 2
            )
        }
    }
}
/* --------------------- SMS/IMEI Helpers --------------------- */

private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Without a stored number nothing is sent or requested, and the user only sees a Toast.
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // When the permission is already held the command goes out immediately, and the pending state
    // is left untouched.
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS)
        == android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // The pending values are written before the request is launched, so the launcher callback
        // can read them when the user answers the permission dialog.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * برمی‌گرداند sim_card مربوط به selected device (از SharedPreferences)
 * فرض: نام فایل "quarivo_prefs" و کلیدهای "QUARIVO_SELECTED" و "QUARIVO_LIST"
 */
private fun getSelectedMobile(ctx: Context): String? {
    // A missing selection key, a missing list key, unparsable JSON, no device with the selected
    // imei, or a null sim_card all lead to a null result.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // parse using Gson and find device by imei
    val type = object : TypeToken<List<Device>>() {}.type
    // Any Gson parse exception is turned into a null result instead of being thrown to the click
    // handler.
    val list = try { Gson().fromJson<List<Device>>(listJson, type) } catch (e: Exception) { return null }
    // The first device whose imei equals the stored selection supplies its sim_card; if several
    // devices share that imei, the earlier ones in the list win.
    return list.firstOrNull { it.imei == selectedImei }?.sim_card
}

/**
 * ارسال پیام با SmsManager
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        // Passing null for the service center uses the default one, and null sent and delivery
        // intents mean no result about the message is reported back.
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        // This Toast only means the message was handed to SmsManager without an exception; it does
        // not confirm sending or delivery.
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Exceptions thrown by the send call are caught here and their message is shown in a long
        // Toast instead of crashing the click handler.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/* --------------------- Previews --------------------- */

@Preview(showBackground = true)
@Composable
fun SendAlarmsToUserScreenPreview() {
    // Wraps the screen in the app theme and RTL direction, and a fresh nav controller gives the
    // back button something to act on in the preview.
    QuarivoAppTheme {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            SendAlarmsToUserScreen(navController = rememberNavController())
        }
    }
}

/**
 * At 640 dp the inner column gets 640 − 64 (top bar) − 24 (padding) = 552 dp. That gives about 353
 * dp for the helper card, about 166 dp for the button area, and a button about (166 − 24) / 3 ≈ 47
 * dp tall.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
fun SendAlarmsToUserScreenSmallPreview() {
    QuarivoAppTheme {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            SendAlarmsToUserScreen(navController = rememberNavController())
        }
    }
}
