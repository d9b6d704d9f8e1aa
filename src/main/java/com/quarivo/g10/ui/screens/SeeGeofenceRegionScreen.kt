/*
 * Shows a screen whose one action texts the fixed command "Region.show" to the SIM number stored
 * for the currently selected device. A tap goes from the button to sendSmsCommand. That function
 * looks up the number through getSelectedMobile, which reads shared preferences. If SEND_SMS is
 * already granted it calls sendSms at once. Otherwise it saves the recipient and message into the
 * screen's pending state and launches a permission request, and the launcher's callback later
 * sends the pending pair. The remaining composables only lay out a header, an explanatory card and
 * the button.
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
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.tooling.preview.Devices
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
fun SeeGeofenceRegionScreen(navController: NavHostController) {
    // The same context is used for toasts, preference reads, the permission check and the SMS
    // manager.
    val ctx = LocalContext.current
    val isDarkTheme = isSystemInDarkTheme()

    // Every color here is picked from the system dark-mode flag rather than read from the app
    // theme, so the screen looks the same under any theme wrapper.
    val primaryGradient = if (isDarkTheme) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }
    val backgroundBrush = if (isDarkTheme) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    val cardBg = if (isDarkTheme) Color(0xFF2D2D2D) else Color.White
    val colorSurface = if (isDarkTheme) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDarkTheme) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDarkTheme) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)

    val warningColor = Color(if (isDarkTheme) 0xFFFF9800 else 0xFFF57C00)
    val accentColor = Color(if (isDarkTheme) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDarkTheme) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // These two values hold a command that is waiting on the permission dialog. They are
    // remembered so they survive recomposition between the launch and the result callback.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }
    // The callback sends only when permission is granted and both pending values are set, then
    // clears them. If permission is denied, it shows a toast and leaves the pending values alone;
    // the next tap that still lacks permission overwrites them through setPending. If permission
    // is granted while either value is null, nothing happens.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            val recipient = pendingRecipient
            val message = pendingMessage
            if (isGranted && recipient != null && message != null) {
                sendSms(ctx, recipient, message)
                pendingRecipient = null
                pendingMessage = null
            } else if (!isGranted) {
                Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }
    )

    Column(
        modifier = Modifier.fillMaxSize().background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The header is forced left-to-right, so CenterStart places the back button at the
            // left edge whatever the surrounding layout direction is.
            Box(
                modifier = Modifier.fillMaxWidth().height(64.dp).background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Back simply pops the navigation stack, and no state from this screen is handed
                // back.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp),
                    content = {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "بازگشت", tint = Color.White, modifier = Modifier.size(24.dp))
                    }
                )
                Text(
                    text = "مشاهده ناحیه حصار",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Main content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Column with weights
            Column(modifier = Modifier.fillMaxSize()) {
                // Warning card
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The card's container is transparent, so this fill is the color the user
                    // actually sees on the card.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The explanatory content is laid out right-to-left, unlike the header.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            SeeGeofenceRegionContent(textColor, warningColor)
                        }
                    }
                }

                // The weights in this column are 0.64, 0.03, 0.3 and 0.03, which add up to 1.0.
                // The card therefore gets 64% of the height left after padding, and the button
                // section gets 30%.
                Spacer(modifier = Modifier.weight(0.03f))

                // Action buttons section
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Inside the 30% section, the button and two spacers each have weight 1f, so
                    // the button gets about a third of that height, less the 12dp gaps.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The command text is sent verbatim as the SMS body. The callback records
                        // the recipient and message only when a permission request is needed.
                        SeeGeofenceActionButton(
                            text = "مشاهده ناحیه",
                            onClick = {
                                sendSmsCommand(ctx, "Region.show", smsPermissionLauncher, pendingRecipient, pendingMessage) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDarkTheme,
                            accentColor = accentColor
                        )
                        // These two empty spacers keep the button at a third of the section's
                        // height rather than letting it stretch.
                        Spacer(modifier = Modifier.weight(1f))
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Draws a full-width colored card with a single line of centered white text. The caller's
 * modifier, usually a weight, decides its height.
 */
@Composable
fun SeeGeofenceActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow comes from the modifier with the same 12dp shape, and the card's own elevation is
    // set to 0, so only one shadow is drawn.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The clickable box fills the whole card, so the entire card area responds to taps, not
        // just the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // With maxLines set to 1, a long label is cut off instead of growing the button.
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
 * The pending state must be written before the launcher starts, because the permission result
 * callback reads that state to know what to send. When permission is already granted, nothing is
 * stored and the message goes out immediately.
 */
private fun sendSmsCommand(ctx: Context, command: String, smsPermissionLauncher: ActivityResultLauncher<String>, pendingRecipient: String?, pendingMessage: String?, setPending: (String, String) -> Unit) {
    val mobile = getSelectedMobile(ctx)
    // Without a number, the function shows a toast and returns before any permission request, so
    // the pending state is not touched.
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    when {
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED -> {
            sendSms(ctx, mobile, command)
        }
        else -> {
            setPending(mobile, command)
            smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
        }
    }
}

/**
 * Reads the selected IMEI and a JSON list of devices from private preferences, then returns the
 * sim_card of the first device whose imei matches. For example, if the selected IMEI is "A" and
 * the list holds devices "B" and then "A", it returns A's sim_card. It returns null when either
 * key is missing, the JSON fails to parse, or no device matches.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val imei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken keeps the generic List<Device> type, which erasure would remove from
    // a plain class literal, so Gson can build Device objects.
    val type = object : TypeToken<List<Device>>() {}.type
    // Malformed JSON becomes a null result, so the caller shows its "number not found" toast
    // instead of crashing.
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }
    return list.find { it.imei == imei }?.sim_card
}

/**
 * Sends one text message with no sent or delivery intents. The success toast therefore only means
 * the call did not throw, not that the message was delivered. Any exception, such as a permission
 * failure, is caught and its message shown in a long toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val sm = SmsManager.getDefault()
        // A null service-center address tells the platform to use its default.
        sm.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// Previews
@Preview(name = "Light Mode", showBackground = true)
@Composable
fun SeeGeofenceRegionScreenPreview() {
    // Each preview wraps the screen in the app theme and gives it a fresh nav controller, so the
    // back button has something to call.
    QuarivoAppTheme {
        SeeGeofenceRegionScreen(navController = rememberNavController())
    }
}

/**
 * This preview uses a different device profile from Devices to check the weighted layout at
 * another screen size.
 */
@Preview(name = "Light Mode - Small Screen", showBackground = true, device = Devices.NEXUS_7)
@Composable
fun SeeGeofenceRegionScreenSmallPreview() {
    QuarivoAppTheme {
        SeeGeofenceRegionScreen(navController = rememberNavController())
    }
}
