/*
 * Shows a screen with one button that texts the fixed command Del.user to the phone number of the
 * currently selected device, and handles the SEND_SMS runtime permission on the way.
 * RemoveUserScreen lays out a header, an explanatory card and the button. It also keeps two
 * remembered state values that hold a recipient and a message while a permission request is open.
 * A click goes to sendSmsCommand, which looks up the number through getSelectedMobile from shared
 * preferences. It then either sends at once through sendSms, or stores the pair and launches the
 * permission request, whose callback sends the stored pair if permission is granted.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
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
 * Builds the whole screen; its only navigation is popping the back stack from the header button.
 * Colors are picked on each composition from the system dark-mode flag, so a system theme change
 * recomposes with the other palette.
 */
@Composable
fun RemoveUserScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    val isDark = isSystemInDarkTheme()

    // Colors for light/dark mode
    val primaryGradient = if (isDark) Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))

    val backgroundBrush = if (isDark) Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))

    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val buttonContainerColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Permission launcher
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Together with pendingRecipient, this holds the SMS queued while the permission dialog is
    // open. Plain remember keeps both across recomposition but not across process death.
    var pendingMessage by remember { mutableStateOf<String?>(null) }
    // Result callback for the SEND_SMS request. It sends only when permission was granted and both
    // pending values are set. On denial it shows a long toast and leaves the pending values as
    // they are.
    val smsPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted && pendingRecipient != null && pendingMessage != null) {
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            // Clearing both values after a send means a later grant cannot resend the same
            // command.
            pendingRecipient = null
            pendingMessage = null
        } else if (!isGranted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    // Root column: a fixed 64dp header, then a Box that fills the remaining height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row (force LTR so the back arrow stays on the far left)
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Alignment.CenterStart pins the button and Alignment.Center places the title
            // independently, so the title stays centered whatever the button's width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Pops one entry; popBackStack returns false and does nothing when there is no
                // entry to pop.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.ArrowForward,
                        contentDescription = "بازگشت",
                        tint = Color.White,
                        modifier = Modifier.size(22.dp)
                    )
                }

                Text(
                    text = "حذف شماره کاربر",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Content area below the header, padded 12dp on every side. Its Column splits the height
        // by weights 0.64, 0.03, 0.30 and 0.03, which sum to 1. In the 400x800 preview that leaves
        // 800 - 64 - 24 = 712dp: about 455.7dp for the card, 21.4dp for each spacer and 213.6dp
        // for the button area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Main helper card
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The fill color is drawn by this Box because the Card's container is
                    // transparent, so the helper color follows the theme while the Card supplies
                    // shape and the 8dp elevation.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The RTL scope makes Alignment.Start and TextAlign.Start place the
                        // Persian text against the right edge.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Top, // explicit top alignment
                                horizontalAlignment = Alignment.Start
                            ) {
                                // title line
                                Text(
                                    text = "حذف شماره کاربر",
                                    color = textColor,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    fontFamily = vazirmatnMedium,
                                    textAlign = TextAlign.Start,
                                    modifier = Modifier.padding(bottom = 20.dp)
                                )

                                // divider line
                                Divider(color = textColor.copy(alpha = 0.6f), thickness = 2.dp)

                                // makes helper block centered and naturally wraps
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Use a Column to explicitly control line breaks + RTL alignment
                                    Column(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalAlignment = Alignment.Start,
                                        verticalArrangement = Arrangement.spacedBy(8.dp)
                                    ) {
                                        // Intro sentence
                                        Text(
                                            text = "حذف شماره کاربر : با فشردن این دکمه یک پیامک با دستور",
                                            color = textColor,
                                            fontSize = 16.sp,
                                            fontFamily = vazirmatnMedium,
                                            textAlign = TextAlign.Start,
                                            lineHeight = 26.sp
                                        )

                                        // Command centered on its own line, in LTR
                                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                            // The command shown here matches the string the button
                                            // sends, so changing one means changing the other.
                                            // This nested LTR scope covers only this Column; the
                                            // closing sentence is back in RTL.
                                            Column(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(vertical = 4.dp),
                                                horizontalAlignment = Alignment.CenterHorizontally,
                                                verticalArrangement = Arrangement.spacedBy(2.dp)
                                            ) {
                                                Text(
                                                    text = "Del.user",
                                                    color = textColor,
                                                    fontSize = 16.sp,
                                                    fontWeight = FontWeight.SemiBold,
                                                    fontFamily = vazirmatnMedium,
                                                    textAlign = TextAlign.Center
                                                )
                                            }
                                        }

                                        // Final sentence
                                        Text(
                                            text = "به شماره دستگاه ارسال می‌کند.",
                                            color = textColor,
                                            fontSize = 16.sp,
                                            fontFamily = vazirmatnMedium,
                                            textAlign = TextAlign.Start,
                                            lineHeight = 26.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Gap between the card and the button area, 3% of the column height.
                Spacer(modifier = Modifier.weight(0.03f))

                // Button area with RTL
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // The button area takes 30% of the height. Two weight-1 spacers around the
                    // weight-1 button split what remains after the two 12dp gaps into thirds. With
                    // 213.6dp that is (213.6 - 24) / 3 ≈ 63.2dp of button height, vertically
                    // centered.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(modifier = Modifier.weight(1f))

                        // The command string here is the text that goes out by SMS. setPending
                        // writes the recipient and message back into this screen's remembered
                        // state, because sendSmsCommand cannot assign those variables itself.
                        RemoveUserActionButton(
                            text = "حذف شماره کاربر",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Del.user",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { r, m -> pendingRecipient = r; pendingMessage = m }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor,
                        )

                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                // spacer below buttons
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Full-width card used as a button. Its height comes from the modifier the caller passes, such as
 * a weight, because the content only fills the size it is given.
 */
@Composable
fun RemoveUserActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow modifier uses clip = false so the shadow shows outside the 12dp corners before
    // the card is clipped to the same shape. The Card's own elevation is 0, so no second shadow is
    // drawn.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Click handling sits on a Box that fills the card, so the whole surface responds to taps,
        // not just the label.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // maxLines = 1 keeps the label on one line; with the default overflow, longer text is
            // cut at the edge.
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

// SMS helpers
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // A device must be selected and found in the stored list. Otherwise a long toast is shown and
    // nothing is sent or queued.
    val mobile = getSelectedMobile(ctx)
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // If SEND_SMS is already granted, the message goes out immediately. Otherwise the pair is
    // stored and the dialog is launched, and the launcher callback in RemoveUserScreen sends it on
    // grant.
    val hasPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
    if (hasPermission) {
        sendSms(ctx, mobile, command)
    } else {
        // setPending runs before launch so the values are already in state when the result
        // callback reads them.
        setPending(mobile, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Resolves the phone number of the selected device from the quarivo_prefs file. It returns null
 * when the selected id or the device list is missing, when the JSON fails to parse, or when no
 * device's imei matches. Otherwise it returns the sim_card of the first match.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs: SharedPreferences = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val imei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val rawJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // TypeToken keeps the full List<Device> generic type, so Gson builds Device objects for the
    // elements instead of generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    val list: List<Device> = try {
        Gson().fromJson(rawJson, type)
    } catch (e: Exception) {
        return null
    }
    // If several devices share the selected imei, only the first in stored order is used.
    return list.firstOrNull { it.imei == imei }?.sim_card
}

/**
 * Hands the message to the platform SmsManager with no sent or delivery PendingIntents. The short
 * toast therefore confirms only that the call returned without throwing, not that the message
 * arrived.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception from the send, such as a missing permission or a bad recipient, is caught
        // and its message shown in a long toast; nothing is rethrown or retried.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// Previews
@Preview(showBackground = true, widthDp = 400, heightDp = 800)
@Composable
fun RemoveUserScreenPreview() {
    // Previews pass a fresh controller from rememberNavController(), so the back button has
    // nothing to pop.
    QuarivoAppTheme {
        RemoveUserScreen(navController = rememberNavController())
    }
}

/**
 * At 480dp tall, 480 - 64 - 24 = 392dp of content height gives the card about 250.9dp and the
 * button area 117.6dp. That makes the button (117.6 - 24) / 3 ≈ 31.2dp tall, which is useful for
 * checking that the layout still fits.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 480)
@Composable
fun RemoveUserScreenSmallPreview() {
    QuarivoAppTheme {
        RemoveUserScreen(navController = rememberNavController())
    }
}
