/*
 * Shows a screen whose single button texts the fixed command "Admin" by SMS to the SIM number of
 * the device currently selected in shared preferences. The screen composable builds colours from
 * the system dark-mode flag, a left-to-right top bar with a back button, a right-to-left helper
 * card and the action button. A tap calls sendSmsCommand, which resolves the number through
 * getSelectedMobile. It then either sends at once through sendSms or stores recipient and message
 * in composable state and launches the SEND_SMS permission request. The launcher callback reads
 * that stored pair, so it must be set before launch for the deferred send to happen.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.CompositionLocalProvider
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

/**
 * Entry composable for the screen; navController is used only to pop back from the top bar.
 */
@Composable
fun SendAlarmsToAdminScreen(navController: NavHostController) {
    val ctx = LocalContext.current

    // theme
    val isDark = isSystemInDarkTheme()

    // Both gradients and the solid colours below are recomputed on every composition from
    // isSystemInDarkTheme, not from any value passed in by QuarivoAppTheme.
    val primaryGradient = if (isDark) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF1E88E5), // 0: #1E88E5
                Color(0xFF0D47A1)  // 1: #0D47A1
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF2196F3), // 0: #2196F3
                Color(0xFF1976D2)  // 1: #1976D2
            )
        )
    }
    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF121212), // 0: #121212
                Color(0xFF263238)  // 1: #263238
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFF8F9FA), // 0: #F8F9FA
                Color(0xFFE3F2FD)  // 1: #E3F2FD
            )
        )
    }
    val cardElevatedColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val cardDefaultColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textPrimary = if (isDark) Color.White else Color(0xFF424242)
    val textSecondary = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // permission launcher for SEND_SMS
    // we will call this when we actually want to send and permission is missing
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Holds, together with pendingRecipient, the SMS waiting on the permission result. Both are
    // remembered so they survive recomposition while the system dialog is showing.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // The callback sends only when permission is granted and both pending values are non-null,
    // then clears them. On denial it shows a long toast and leaves the pair untouched. A grant
    // with either value null does nothing.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        val r = pendingRecipient
        val m = pendingMessage
        if (granted && r != null && m != null) {
            sendSms(ctx, r, m)
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Forces left-to-right inside the bar, so CenterStart puts the back button on the left
        // edge whatever layout direction surrounds it.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.arrow_back),
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(36.dp)
                    )
                }

                // The title is centred in the Box independently of the button, so a longer title
                // can overlap the button area rather than push it aside.
                Text(
                    text = "ارسال هشدارها به مدیر",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // The 12dp padding applies around the whole content column, inside the full-screen
        // gradient background.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Weights 0.64, 0.03, 0.30 and 0.03 add up to 1.00, so the card takes 64% of the
                // column height. The button area takes 30% and each spacer takes 3%.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The Card container is transparent, so helperCardColor painted here is the
                    // visible card colour.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Right-to-left direction makes Start alignment and row order inside the
                        // helper content begin from the right edge.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            SendAlarmsToAdminContent(textColor = textPrimary)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Spacer, button and Spacer each have weight 1 and two 12dp gaps between them.
                    // For a 240dp column the button gets (240 - 24) / 3 = 72dp and stays
                    // vertically centred.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Single action: send alarms to admin
                        Spacer(modifier = Modifier.weight(1f))
                        // setPending writes the remembered state through this lambda, because
                        // sendSmsCommand is a plain function and cannot assign the composable's
                        // delegated vars itself.
                        SendAlarmsToAdminActionButton(
                            text = "ارسال هشدارها به مدیر",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Admin",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { r, m ->
                                        pendingRecipient = r
                                        pendingMessage = m
                                    }
                                )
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
 * Renders a full-width accent-coloured card whose whole surface is tappable. Its height comes
 * entirely from the caller's modifier, here a weight.
 */
@Composable
fun SendAlarmsToAdminActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    val buttonShape = RoundedCornerShape(12.dp)
    val buttonColors = CardDefaults.cardColors(containerColor = accentColor)

    // The shadow is drawn with clip = false before the clip so it is not cut off by the rounded
    // shape. Card elevation is 0 so only this one shadow appears.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = buttonShape,
                clip = false
            )
            .clip(buttonShape),
        shape = buttonShape,
        colors = buttonColors,
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // clickable sits on a Box filling the card, so taps anywhere on the card fire onClick and
        // the ripple is bounded by the earlier clip.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // Labels longer than two lines are cut at maxLines = 2.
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

/**
 * Sends SMS command to device selected in prefs:
 * - message is the command itself
 * - checks permission
 * - sends with SmsManager
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // With no resolvable number the function shows a toast and returns before any permission check
    // or request.
    val recipient = getSelectedMobile(ctx)
    if (recipient == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // When permission is already held the command is sent synchronously and no pending state is
    // touched.
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        // permission already granted -> send directly
        sendSms(ctx, recipient, command)
    } else {
        // request permission then send
        setPending(recipient, command)
        // launch returns immediately. The send happens later in the launcher callback, which
        // relies on the pair stored by setPending on the line above.
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Read selected device mobile from SharedPreferences (prefKey = "quarivo_prefs"),
 * Uses QUARIVO_SELECTED -> find device in QUARIVO_LIST -> return sim_card
 */
private fun getSelectedMobile(ctx: Context): String? {
    // Returns null when either key is absent, the list JSON fails to parse, no entry's imei equals
    // the selected value, or the matching entry's sim_card is null.
    val sp = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = sp.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = sp.getString("QUARIVO_LIST", null) ?: return null

    val gson = Gson()
    val type = object : TypeToken<List<Device>>() {}.type
    // Any parse exception becomes a null result for the whole lookup, so a corrupt list behaves
    // like having no selected device.
    val list: List<Device> = try {
        gson.fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }

    // find returns the first entry with a matching imei, so with duplicate imei values the earlier
    // list entry wins.
    return list.find { it.imei == selectedImei }?.sim_card
}

/**
 * Sends one plain text message and reports the outcome with a toast. Exceptions thrown while
 * obtaining the manager or sending are caught and shown with their message.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // With null sent and delivery PendingIntents no status comes back, so the success toast
        // only means the call returned without throwing.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * The two previews differ only in device size and name. Each wraps the screen in QuarivoAppTheme
 * with a fresh nav controller, so the back button has nothing to pop.
 */
@Preview(
    showBackground = true, widthDp = 420, heightDp = 924, showSystemUi = true,
    name = "SendAlarmsToAdminScreen - Light"
)
@Composable
fun SendAlarmsToAdminScreenPreview() {
    QuarivoAppTheme {
        SendAlarmsToAdminScreen(rememberNavController())
    }
}
/**
 * The 320 by 533 preview checks that the weighted layout still fits the button label on a small
 * screen.
 */
@Preview(
    showBackground = true, widthDp = 320, heightDp = 533, showSystemUi = true,
    name = "SendAlarmsToAdminScreen - Small"
)
@Composable
fun SendAlarmsToAdminScreenSmallPreview() {
    QuarivoAppTheme {
        SendAlarmsToAdminScreen(rememberNavController())
    }
}
