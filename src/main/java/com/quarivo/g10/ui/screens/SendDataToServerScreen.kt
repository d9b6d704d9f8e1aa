/*
 * Lets the user send one of two fixed SMS commands, "Server.on" or "Server.off", to the SIM number
 * of the currently selected device. A button click goes to sendSmsCommand, which looks up the
 * number through getSelectedMobile from shared preferences. If SEND_SMS is already granted,
 * sendSms runs at once. Otherwise the recipient and command are parked in the screen's pending
 * state and a permission request is launched, and the launcher callback completes the send and
 * clears that state. Each outcome is reported with a toast, and two previews render the screen in
 * light and dark mode.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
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
import androidx.compose.foundation.layout.size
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
import java.lang.reflect.Type

/**
 * Builds the screen from theme colors picked by isSystemInDarkTheme, a header with a back button,
 * an info card and two command buttons, and owns the permission launcher and pending-send state
 * that the helpers below rely on.
 */
@Composable
fun SendDataToServerScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    val isDark = isSystemInDarkTheme()

    // Theme colors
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

    val surfaceColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val cardColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val subTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val warningColor = Color(if (isDark) 0xFFFF9800 else 0xFFF57C00) // Orange
    val successColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C) // Green
    val dangerColor = Color(if (isDark) 0xFFF44336 else 0xFFD32F2F) // Red
    val neutralColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)

    val helperBoxColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)


    // Holds the recipient and command while the permission dialog is open; setPending writes both
    // together, and remember keeps them across recompositions so the launcher callback can read
    // them.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // On grant with both pending values present, the command is sent and both values are cleared
    // so a later grant cannot resend it; on denial only a toast is shown; a grant with nothing
    // pending does nothing.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted: Boolean ->
        if (granted && pendingRecipient != null && pendingMessage != null) {
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    // Inset applied around the whole main content area below the header.
    val padding = 12.dp

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
    ) {
        // Header
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The header is forced to LTR so CenterStart keeps the back button at the left edge
            // even when the surrounding layout is RTL.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Back button
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White,
                        modifier = Modifier.size(20.dp)
                    )
                }

                // Centered title
                Text(
                    text = "ارسال اطلاعات به سرور",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }

        // Main content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // Children split the height by weight: 0.64 card, 0.03 spacer, 0.30 buttons, 0.03
            // spacer, summing to 1.0; for 1000dp of height that is 640, 30, 300 and 30dp.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Info card
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.Transparent
                    ),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = 8.dp
                    )
                ) {
                    // Fills the card with the helper color and pads the info content by 16dp
                    // inside it.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperBoxColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp)
                    ) {
                        // The info text is laid out right-to-left so its lines start from the
                        // right.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            SendDataToServerInfo(
                                textColor = textColor,
                                warningColor = warningColor
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                // Action buttons
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Three children share this column equally by weight 1f: two buttons and a
                    // trailing empty spacer. For a 300dp column with two 12dp gaps, each gets (300
                    // - 24) / 3 = 92dp, so the buttons stay in the upper two thirds.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Sends "Server.on"; the setPending lambda writes the screen state so the
                        // permission callback can finish the send if permission must be requested
                        // first.
                        SendDataActionButton(
                            text = "ارسال اطلاعات به سرور",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Server.on",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { recipient, message ->
                                        pendingRecipient = recipient
                                        pendingMessage = message
                                    }
                                )
                            },
                            buttonColor = successColor,
                            modifier = Modifier.weight(1f),
                            isDark = isDark
                        )

                        // Same flow as the button above, with the "Server.off" command and the
                        // danger color.
                        SendDataActionButton(
                            text = "عدم ارسال اطلاعات به سرور",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Server.off",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { recipient, message ->
                                        pendingRecipient = recipient
                                        pendingMessage = message
                                    }
                                )
                            },
                            buttonColor = dangerColor,
                            modifier = Modifier.weight(1f),
                            isDark = isDark
                        )

                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Draws a button as a card filled with buttonColor. The shadow comes from the modifier with clip =
 * false so it renders outside the rounded shape, and card elevation is 0dp so no second shadow
 * appears. Clicks are handled by the inner Box, which fills the card so the whole area is
 * tappable. Text is centered and capped at two lines.
 */
@Composable
fun SendDataActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    buttonColor: Color
) {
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
            containerColor = buttonColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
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

// Helper functions
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Without a stored number a toast is shown and the function returns before any permission
    // request.
    val mobile = getSelectedMobile(ctx)
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // When the permission is granted, the SMS goes out immediately. Otherwise the send is
    // deferred: the recipient and command are stored, the system dialog is launched, and the
    // launcher callback in the screen performs the actual send.
    if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.SEND_SMS)
        == PackageManager.PERMISSION_GRANTED
    ) {
        sendSms(ctx, mobile, command)
    } else {
        setPending(mobile, command)
        smsPermissionLauncher.launch(android.Manifest.permission.SEND_SMS)
    }
}

/**
 * Resolves the selected device's SIM number from the "quarivo_prefs" preferences. It reads the
 * selected IMEI and the JSON device list, and returns null if either key is missing, the JSON
 * fails to parse, or no device's imei matches. Otherwise it returns the sim_card of the first
 * match, which may itself be null.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val imei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val json = prefs.getString("QUARIVO_LIST", null) ?: return null
    // An anonymous TypeToken subclass keeps the generic List<Device> type, which Kotlin erases at
    // runtime, so Gson can build Device objects rather than maps.
    val type: Type = object : TypeToken<List<Device>>() {}.type
    val list = try {
        Gson().fromJson<List<Device>>(json, type)
    } catch (e: Exception) {
        return null
    }
    return list.firstOrNull { it.imei == imei }?.sim_card
}

/**
 * Hands the message to the platform SMS manager with no sent or delivery intents, so the success
 * toast only confirms the handoff, not delivery. Any exception is caught and its message is shown
 * in a long toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// ==================== PREVIEWS ====================

@Preview(name = "Fullscreen Phone (Light)",
    showBackground = true,
    showSystemUi = true,
    device = "spec:width=1080px,height=1800px,dpi=420",
    uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun SendDataToServerScreenPreview() {
    // Light-mode preview; the uiMode setting drives isSystemInDarkTheme, and rememberNavController
    // supplies a controller that is not attached to any real navigation graph.
    QuarivoAppTheme {
        SendDataToServerScreen(rememberNavController())
    }
}

@Preview(name = "Small Phone (Dark)",
    showBackground = true,
    showSystemUi = true,
    device = "spec:width=720px,height=1280px,dpi=320",
    uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun SendDataToServerScreenSmallPreview() {
    // Dark-mode preview on a smaller 720x1280 screen, useful for checking that the weighted card
    // and button heights still fit.
    QuarivoAppTheme {
        SendDataToServerScreen(rememberNavController())
    }
}
