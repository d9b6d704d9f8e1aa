/*
 * Renders a screen that sends the text command "Reboot" by SMS to the SIM number of the currently
 * selected tracker device. A tap on the action button looks up the number in shared preferences by
 * matching a stored selected IMEI against a JSON device list. If SEND_SMS is already granted, the
 * message is sent at once; otherwise the number and text are stored in Compose state and the
 * permission is requested. The permission callback reads that stored pair, sends it on grant and
 * clears it, or shows a toast on denial. All outcomes reach the user only through toasts, and
 * every color switches on the system dark-theme flag.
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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

// Card-like action button filled with the accent color

@Composable
fun RebootActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow modifier, clip and card all use the same 12dp rounded shape. The shadow comes
    // from the modifier, so the card's own elevation stays at zero and only one shadow shows.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The click handler sits on a box that fills the card, so the whole card surface accepts
        // taps, not only the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // White text on the accent fill wraps to at most two lines; an 18sp line height just
            // above the 16sp font keeps two lines tight.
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

@Composable
fun RebootScreen(navController: NavHostController) {
    // The permission callback captures this context, and the SMS helpers use it for preferences,
    // permission checks and toasts.
    val ctx = LocalContext.current
    // Every color below is picked from this flag, which reflects the system dark-theme setting.
    val isDark = isSystemInDarkTheme()

    // Vertical header gradient with primary palette
    val headerBrush = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }

    // main screen background gradient from,to
    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    // Card background
    val cardBg = if (isDark) Color(0xFF2D2D2D) else Color.White
    // Field background
    val fieldBg = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)

    // helper card text color
    val helperCardText = if (isDark) Color.White else Color(0xFF424242)
    // header text color
    val headerTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    // Button accent color
    val accent = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)

    // helper card background
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Permission state handling
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // The number and text waiting for a permission result survive recomposition here. They are set
    // only when the permission is missing and are read back in the launcher callback.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // Runs once per permission request with the user's answer. On grant it sends the pending pair
    // and clears it, so a later result cannot resend it. On denial it shows a toast and keeps the
    // pair, which the next tap overwrites. A grant with no pending pair sends nothing and shows
    // nothing.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        val rec = pendingRecipient
        val msg = pendingMessage
        if (granted && rec != null && msg != null) {
            sendSms(ctx, rec, msg)
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is forced left to right so the back button at CenterStart stays on the left
        // edge in any locale, while the title stays centered.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(headerBrush)
            ) {
                // Back button
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)) {
                }
                Text(
                    text = "ریبوت دستگاه ردیاب",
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
        Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The four weighted children of this column (0.64, 0.03, 0.3 and 0.03) sum to 1,
                // so they share all height left after the header and the 12dp padding. On the
                // 560dp preview that is 560 - 64 - 24 = 472dp: about 302dp for the helper card and
                // about 142dp for the button area.
                Card(modifier = Modifier.fillMaxWidth().weight(weight = 0.64f), shape = RoundedCornerShape(size = 16.dp), colors = CardDefaults.cardColors(containerColor = Color.Transparent), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)) {
                    Box(modifier = Modifier.fillMaxSize().background(helperCardColor).clip(RoundedCornerShape(16.dp)).padding(16.dp), contentAlignment = Alignment.TopStart) {
                        // Force RTL layout direction for the content inside the card
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            RebootScreenTextContent(helperCardText)
                        }
                    }
                }
                Spacer(modifier = Modifier.weight(0.03f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {

                    // Three children of weight 1 share the space left after two 12dp gaps, so the
                    // button gets a third of it and sits centered. In the 141.6dp area from the
                    // preview that is (141.6 - 24) / 3, about 39dp tall.
                    Column(modifier = Modifier.fillMaxWidth().weight(0.3f), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                        // Top weighted spacer to place row near vertical center of bottom half
                        Spacer(modifier = Modifier.weight(1f))
                        // The tap passes the literal command text plus a setter that writes both
                        // pending values, so the helper can store the pair only when it has to ask
                        // for permission.
                        RebootActionButton(
                            "«ریبوت دستگاه ردیاب»",
                            onClick = {
                                sendSmsCommandWithPermission(ctx, "Reboot", smsPermissionLauncher, pendingRecipient, pendingMessage) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accent
                        )
                        // Bottom weighted spacer to finish filling remaining space
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
        // Small spacer in fraction to avoid touching edges if needed
        Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

// Helper to send SMS using selected recipient
private fun sendSmsCommandWithPermission(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Without a number, nothing is sent and no permission is requested; the user only sees a
    // toast.
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // When the permission is already held, the SMS goes out directly and the pending state is left
    // untouched.
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // The pair must be stored before launching, because the result arrives later in the
        // launcher callback, which has no other source for what to send.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

// Looks up the SIM number of the selected device in the stored device list
private fun getSelectedMobile(ctx: Context): String? {
    // Both keys must be present in this preferences file; a missing key returns null at once
    // without parsing.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the generic List<Device> type at runtime, so Gson
    // builds Device objects instead of generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // Malformed JSON, or any other exception from parsing, is treated like a missing list and
    // yields null.
    val list = try {
        Gson().fromJson<List<Device>>(listJson, type)
    } catch (e: Exception) {
        return null
    }
    // The first device whose imei equals the stored selection supplies its sim_card, so among
    // duplicates the earliest wins. No match yields null, which the caller reports as a missing
    // number.
    return list.firstOrNull { it.imei == selectedImei }?.sim_card
}

// Helper to send SMS

private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        // The message goes out through the default SMS subscription as one text part with no sent
        // or delivery intents. The success toast therefore only means the platform accepted the
        // request, not that the device received it.
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception from the SMS manager, such as the IllegalArgumentException thrown for an
        // empty number, is caught and its message appended to the error toast.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Each preview renders the full screen with a throwaway navigation controller, so the back button
 * has nothing to pop.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 560)
@Composable
fun RebootScreenPreview() { QuarivoAppTheme { RebootScreen(rememberNavController()) } }

/**
 * At 480dp the weighted area is 480 - 64 - 24 = 392dp. That leaves about 118dp for the button area
 * and, after the two gaps, about 31dp for the button.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 480)
@Composable
fun RebootScreenSmallPreview() { QuarivoAppTheme { RebootScreen(rememberNavController()) } }
