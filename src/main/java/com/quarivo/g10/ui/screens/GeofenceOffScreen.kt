/*
 * Shows a screen whose one action sends the fixed SMS text "Region.off" to the SIM number of the
 * currently selected device. A click runs sendSmsCommand, which gets the number from
 * getSelectedMobile. That function reads an IMEI and a Gson-encoded device list from
 * SharedPreferences. If SEND_SMS is already granted, sendSms sends at once. Otherwise the
 * recipient and message are stored in two Compose state holders before the permission request is
 * launched, and the launcher's result callback reads them back to finish the send. That storing
 * step must come before the launch.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.telephony.SmsManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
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
import androidx.compose.ui.res.painterResource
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
import com.quarivo.g10.R
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium
import java.lang.reflect.Type

/**
 * Builds the whole screen: colours picked by the system dark-mode setting, the pending-SMS state,
 * the permission launcher, a fixed left-to-right header, and a body split by weights into a help
 * card and an action area.
 */
@Composable
fun GeofenceOffScreen(navController: NavHostController) {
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
    val helperCardBorderColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)

    val primaryTextColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)

    // دکمه خاموش کردن
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)

    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Pending SMS
    val pendingRecipient = remember { mutableStateOf<String?>(null) }
    // Together with pendingRecipient this holds one send that waits for the permission answer.
    // Both are filled through the setPending callback and cleared together only after a granted
    // send.
    val pendingMessage = remember { mutableStateOf<String?>(null) }

    // Keyed on ctx, so the same lambda survives recompositions. It reads the state values when the
    // result arrives, not when the lambda is built, so it sees what was stored just before the
    // launch. If permission is denied, it shows a toast and leaves the pending values in place. If
    // permission is granted but either value is null, it does nothing.
    val onResult: (Boolean) -> Unit = remember(ctx) {
        { granted: Boolean ->
            val to = pendingRecipient.value
            val msg = pendingMessage.value
            if (granted && to != null && msg != null) {
                sendSms(ctx, to, msg)
                pendingRecipient.value = null
                pendingMessage.value = null
            } else if (!granted) {
                Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }
    }

    // The launcher must be registered during composition, which is why it is created here and
    // handed down to the click action instead of being made inside the click.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = onResult
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The surrounding provider forces left-to-right layout, so CenterStart keeps the back
            // button on the left while the title stays centred.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Goes back by popping this destination off the navigation stack. Nothing on this
                // screen is saved first.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    // Color.Unspecified draws the drawable with its own colours instead of tinting
                    // it.
                    Icon(
                        painter = painterResource(id = R.drawable.back_button),
                        contentDescription = "بازگشت",
                        modifier = Modifier.size(32.dp),
                        tint = Color.Unspecified
                    )
                }

                Text(
                    text = "خاموش کردن حصار جغرافیایی",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The vertical weights 0.64, 0.03, 0.30 and 0.03 add up to 1.0. For example, the help
            // card gets 64% of the height left after the 12dp padding.
            Column(modifier = Modifier.fillMaxSize()) {
                // بخش 1: راهنما
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The card container is transparent, so this Box's background supplies the
                    // visible help-card colour.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Right-to-left direction is set here only, so the help text lays out
                        // right to left while the header stays left to right.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            GeofenceOffText(primaryTextColor).Content()
                        }
                    }
                }

                Spacer(Modifier.weight(0.03f))

                // بخش 2: دکمه عمل
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Inside this 30% section the button and two spacers each have weight 1. The
                    // button gets about a third of the height left after the two 12dp gaps.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {

                        // Keyed on ctx and the launcher so the click lambda is rebuilt only if
                        // either changes. The trailing lambda writes the recipient and command
                        // into the screen state, which the permission result later reads.
                        val geofenceOffAction = remember(ctx, smsPermissionLauncher) {
                            {
                                sendSmsCommand(ctx, "Region.off", smsPermissionLauncher, pendingRecipient.value, pendingMessage.value) { to, msg ->
                                    pendingRecipient.value = to
                                    pendingMessage.value = msg
                                }
                            }
                        }

                        GeofenceOffActionButton(
                            text = "حصار جغرافیایی خاموش شود",
                            onClick = geofenceOffAction,
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )

                        // These two weighted spacers take the lower two thirds of the action
                        // section, which keeps the button in the top third.
                        Spacer(Modifier.weight(1f))
                        Spacer(Modifier.weight(1f))
                    }
                }

                Spacer(Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * The modifier passed in carries the caller's weight. Width, shadow and clip are added after it.
 */
@Composable
fun GeofenceOffActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The Card's own elevation is zero, so the only shadow comes from the shadow modifier, which
    // uses the same 12dp shape as the clip and the card.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The clickable Box fills the card, so a tap anywhere on the coloured area runs onClick.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // maxLines = 2 keeps a long label inside the card's height.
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

/**
 * Resolves the target number, then either sends now or defers. With no number, it only shows a
 * toast and neither requests permission nor stores anything. The pendingRecipient and
 * pendingMessage parameters are not read in this body.
 */
private fun sendSmsCommand(
    ctx: android.content.Context,
    command: String,
    smsPermissionLauncher: androidx.activity.result.ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // Checked on every click, so once permission is granted later clicks send directly without
    // going through the launcher.
    val granted = ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
    if (granted) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // setPending must run before launch, because the result callback only sends what is stored
        // in state at that moment.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns null when the selected IMEI or the device list is missing, when the JSON fails to parse,
 * or when no device matches. For example, with QUARIVO_SELECTED = "X" and a list holding a Device
 * whose imei is "X", the result is that device's sim_card.
 */
private fun getSelectedMobile(ctx: android.content.Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", android.content.Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val json = prefs.getString("QUARIVO_LIST", null) ?: return null

    // The TypeToken subclass keeps the generic List<Device> type at runtime, which Gson needs to
    // build Device elements instead of generic maps.
    val listType: Type = object : TypeToken<List<Device>>() {}.type
    val devices: List<Device> = try {
        Gson().fromJson(json, listType)
    } catch (_: Exception) {
        return null
    }
    // If several devices share the IMEI, the first one in list order is used.
    val selected = devices.firstOrNull { it.imei == selectedImei } ?: return null
    return selected.sim_card
}

/**
 * Uses the default SmsManager with no sent or delivery intents. The "sent" toast means only that
 * the message was handed to the platform without throwing. Any exception, such as a security or
 * argument error, becomes a toast showing its message.
 */
private fun sendSms(ctx: android.content.Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// ==================== Previews ====================

@Preview(showBackground = true)
@Composable
fun GeofenceOffScreenPreview() {
    // This preview runs the full screen, so a real context and a NavController made for the
    // preview are used.
    QuarivoAppTheme {
        GeofenceOffScreen(navController = rememberNavController())
    }
}

/**
 * A small 320x480 canvas is used to check how the weighted sections and the two-line button label
 * fit on short screens.
 */
@Preview(widthDp = 320, heightDp = 480, showBackground = true)
@Composable
fun GeofenceOffScreenSmallPreview() {
    QuarivoAppTheme {
        GeofenceOffScreen(navController = rememberNavController())
    }
}
