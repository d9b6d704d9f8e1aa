/*
 * Builds a Compose screen whose two buttons each send a fixed text command by SMS to the phone
 * number of the currently selected device. The number comes from SharedPreferences: a stored
 * selected IMEI is matched against a Gson-parsed JSON list of Device entries, and the match's
 * sim_card is used. If SEND_SMS is already granted the message goes out at once. Otherwise the
 * recipient and command are parked in Compose state and the permission launcher is started, and
 * its callback sends the parked message once permission arrives. Colors follow the system dark
 * theme, the top bar is laid out left-to-right, and the card and buttons right-to-left.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
 * The pending command state and the permission launcher live at screen level. The launcher's
 * callback runs only after the system permission dialog closes, so it can only read the command
 * that an earlier button click stored here.
 */
@Composable
fun AutoLockBrakeScreen(navController: NavHostController) {
    val ctx = LocalContext.current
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

    val cardBackgroundColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceAltBg = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textPrimary = if (isDark) Color.White else Color(0xFF424242)
    val textSecondary = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val surfaceContainer = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Command waiting for the SMS permission result
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Both pending fields are written together through the setPending callback and cleared
    // together after a granted send, so they are either both set or both null.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // On a grant, the callback sends only when both pending values exist, then clears them so that
    // a later grant cannot resend the same command. On a denial it only shows a long toast and
    // leaves the pending values as they are. The next button click overwrites them through
    // setPending before launching the request again.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingRecipient != null && pendingMessage != null) {
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
    ) {
        // The bar is forced left-to-right so that Alignment.CenterStart keeps the back button on
        // the left edge, whatever the surrounding layout direction is.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Tapping this button pops the navigation back stack, returning to the previous
                // destination.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                }
                Text(
                    text = "قفل درب ها با ترمز",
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
            // The vertical weights 0.64, 0.03, 0.30 and 0.03 add up to 1, so they split the padded
            // height by those proportions. For example, a 600dp column gives the card 384dp, the
            // button area 180dp and each spacer 18dp.
            Column(modifier = Modifier.fillMaxSize()) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.Transparent
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(surfaceContainer)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Right-to-left here makes Alignment.TopStart place the content in the
                        // card's top-right corner.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            AutoLockBrakeContent(textColor = textPrimary)
                        }
                    }
                }
                Spacer(modifier = Modifier.weight(0.03f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Three children each take weight 1f, with 12dp gaps between them, and the
                    // trailing Spacer is the third child. The two buttons therefore share two
                    // thirds of the space left after the gaps. For 180dp, that is (180 - 24) / 3 =
                    // 52dp per button.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // "Config1.on" is the exact SMS body sent. The trailing lambda is called
                        // only when permission must be requested, and it copies the recipient and
                        // command into screen state for the launcher callback.
                        AutoLockBrakeActionButton(
                            text = "فعال سازی قفل خودکار",
                            onClick = {
                                sendSmsCommand(
                                    ctx,
                                    "Config1.on",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )
                        // This button follows the same flow as the one above, but with
                        // "Config1.off" as the SMS body.
                        AutoLockBrakeActionButton(
                            text = "غیرفعال سازی قفل خودکار",
                            onClick = {
                                sendSmsCommand(
                                    ctx,
                                    "Config1.off",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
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

/**
 * The shadow is drawn with clip = false before the rounded clip, so it stays visible outside the
 * corners. Card elevation is 0dp, so the Card adds no second shadow of its own. The click is
 * handled by a Box that fills the whole card, which makes the entire colored area tappable.
 */
@Composable
fun AutoLockBrakeActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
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
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // Labels are limited to two lines of 16sp line height, so anything longer is cut off.
            Text(
                text = text,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 2,
                lineHeight = 16.sp
            )
        }
    }
}

// Sends the command right away, or stores it and asks for the SMS permission first
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // A null result covers several cases: no selected device, no stored list, unparsable JSON, or
    // no matching IMEI. In each case only a toast is shown, and no permission is requested.
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // When permission is already held, the command is sent directly and the pending state is not
    // touched.
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // The pending values must be stored before launch so that they are in place when the
        // result callback fires.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Both preference keys must be present. If either is missing, the lookup stops early with null
 * before any JSON is parsed.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs: SharedPreferences = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selected = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    val gson = Gson()
    // The anonymous TypeToken subclass keeps the generic List<Device> type at runtime, so Gson
    // builds Device objects for each entry.
    val type = object : TypeToken<List<Device>>() {}.type
    val list: List<Device> = try {
        gson.fromJson(listJson, type)
    } catch (e: Exception) {
        // Any exception during parsing is treated the same way as a missing list.
        return null
    }
    // find returns the first device whose imei equals the selected string, so if IMEIs are
    // duplicated the earlier entry wins. With no match, the function returns null.
    return list.find { it.imei == selected }?.sim_card
}

private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        // No sent or delivery intents are passed, so the success toast only means the call
        // returned without throwing, not that the message was delivered.
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception raised by the send is reported in a long toast that includes its message,
        // and it does not propagate to the click handler.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Both previews render the full screen inside the app theme with a fresh NavController; they
 * differ only in their preview name.
 */
@Preview(showBackground = true, name = "Auto Lock Brake Screen")
@Composable
fun AutoLockBrakeScreenPreview() {
    QuarivoAppTheme {
        AutoLockBrakeScreen(navController = rememberNavController())
    }
}

@Preview(showBackground = true, name = "Small")
@Composable
fun AutoLockBrakeScreenSmallPreview() {
    QuarivoAppTheme {
        AutoLockBrakeScreen(navController = rememberNavController())
    }
}
