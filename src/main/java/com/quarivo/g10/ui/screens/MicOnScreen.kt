/*
 * Renders a screen whose single button sends the text command "Mic.on" by SMS to the SIM number of
 * the device currently selected in shared preferences. A tap goes to sendSmsCommand, which uses
 * getSelectedMobile to find the number: it reads the selected IMEI and a JSON device list, then
 * matches the two. If SEND_SMS is already granted, sendSms runs at once. Otherwise the recipient
 * and message are parked in two remembered state holders, and the permission dialog is launched.
 * The launcher callback later reads those holders, sends the SMS and clears them, so the pending
 * values must be set before launch is called.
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
import androidx.compose.material.icons.automirrored.filled.ArrowForward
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.Wallpapers
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme

@Composable
fun MicOnScreen(navController: NavHostController) {
    // The context is captured during composition so the click and permission callbacks below can
    // show toasts and send SMS after composition has finished.
    val ctx = LocalContext.current
    // Every palette value below is chosen from this flag, so a change in the system theme
    // recomposes the screen with the other set of colours.
    val isDark = isSystemInDarkTheme()

    val primaryGradient = if (isDark) Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))) else Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    val backgroundGradient = if (isDark) Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238))) else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardBackgroundColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    val textPrimary = if (isDark) Color.White else Color(0xFF424242)
    val textSecondary = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    // accentColor is only used as the container colour of the action button.
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)

    // These two holders keep the SMS that is waiting for the permission dialog; remember keeps
    // them across recompositions so the launcher callback can still read them.
    val pendingRecipient = remember { mutableStateOf<String?>(null) }
    val pendingMessage = remember { mutableStateOf<String?>(null) }

    // The SMS is sent only if permission was granted and both pending values are set. On denial a
    // toast is shown and the pending values stay, until the next tap overwrites them through
    // setPending.
    val smsPermissionLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission(), onResult = { isGranted ->
        if (isGranted && pendingRecipient.value != null && pendingMessage.value != null) {
            // The null checks in the enclosing condition are what make these !! assertions hold.
            sendSms(ctx, pendingRecipient.value!!, pendingMessage.value!!)
            // Clearing both values keeps a later grant from sending the same command a second
            // time.
            pendingRecipient.value = null; pendingMessage.value = null
        } else if (!isGranted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    })

    Column(modifier = Modifier.fillMaxSize().background(backgroundGradient)) {
        // The top bar is forced to left-to-right, so CenterStart is always the left edge, whatever
        // the locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(modifier = Modifier.fillMaxWidth().height(64.dp).background(primaryGradient)) {
                // popBackStack returns to the previous destination in the navigation graph.
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "بازگشت", tint = Color.White, modifier = Modifier.size(24.dp))
                }
                Text(text = "دسترسی کاربر به میکروفن وصل", modifier = Modifier.align(Alignment.Center), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = vazirmatnMedium, textAlign = TextAlign.Center)
            }
        }

        Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The weights 0.64, 0.03, 0.30 and 0.03 add up to 1.0, so they split the whole
                // height below the top bar: about two thirds for the help card and under a third
                // for the button area.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.64f), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.Transparent), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The background is applied before clip in the modifier chain; the card's own
                    // 16.dp shape still bounds what is drawn.
                    Box(modifier = Modifier.fillMaxSize().background(helperCardColor).clip(RoundedCornerShape(16.dp)).padding(16.dp)) {
                        // The help text is laid out right-to-left, separately from the top bar's
                        // forced left-to-right direction.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            MicOnScreenHelpText(textPrimary)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Inside this 0.30 share, the two 1f spacers and the button's 1f weight split
                    // the height into thirds, so the button takes the middle third, with 12.dp
                    // gaps between the pieces.
                    Column(modifier = Modifier.fillMaxWidth().weight(0.30f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Spacer(modifier = Modifier.weight(1f))

                        // دکمه فقط یکی است: ارسال دستور Mic.on
                        MicOnActionButton(
                            text = "فعال کردن دسترسی کاربر به میکروفن",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Mic.on",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient.value,
                                    pendingMessage = pendingMessage.value,
                                    setPending = { r, m -> pendingRecipient.value = r; pendingMessage.value = m }
                                )
                            },
                            modifier = Modifier.weight(1f), isDark = isDark, accentColor = accentColor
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
 * Draws the clickable button: a card in the accent colour with a centred label of at most two
 * lines; the caller's modifier comes first, so its weight sets the height.
 */
@Composable
fun MicOnActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, isDark: Boolean, accentColor: Color) {
    // The shadow and clip modifiers use the same 12.dp shape as the card, and the card's own
    // elevation is zero so the shadow is drawn only once.
    Card(modifier = modifier.fillMaxWidth().shadow(6.dp, RoundedCornerShape(12.dp)).clip(RoundedCornerShape(12.dp)), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = accentColor), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)) {
        // The click area is the inner Box filling the card, so the whole surface reacts, not just
        // the text.
        Box(modifier = Modifier.fillMaxSize().clickable { onClick() }, contentAlignment = Alignment.Center) {
            Text(text = text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium, fontFamily = vazirmatnMedium, textAlign = TextAlign.Center, lineHeight = 16.sp, maxLines = 2)
        }
    }
}

// منطق ارسال پیامک
private fun sendSmsCommand(ctx: Context, command: String, smsPermissionLauncher: ActivityResultLauncher<String>, pendingRecipient: String?, pendingMessage: String?, setPending: (String, String) -> Unit) {
    // With no number found, the method stops after a toast, so no permission request is made.
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) { Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show(); return }
    val permission = Manifest.permission.SEND_SMS
    // The permission is checked again on every tap, because the user may revoke it at any time.
    if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // setPending must run before launch, since the callback reads the pending holders once the
        // dialog returns.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(permission)
    }
}

/**
 * Returns null when either preference key is missing or the JSON fails to parse. Otherwise it
 * returns the sim_card of the first device whose imei equals the selected one; for example, with a
 * list of devices with imei "A" and "B", a selection of "B" gives B's sim_card, and a selection of
 * "C" gives null.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // A TypeToken is needed because a plain List class would lose the Device element type at
    // runtime.
    val type = object : TypeToken<List<Device>>() {}.type
    val devices = try { Gson().fromJson<List<Device>>(listJson, type) } catch (e: Exception) { return null }
    @Suppress("SpellCheckingInspection")
    return devices.firstOrNull { it.imei == selectedImei }?.sim_card
}

/**
 * No sent or delivery intents are passed, so the success toast only means SmsManager accepted the
 * message, not that it was delivered. Any exception from the call is caught and its message is
 * shown in a long toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        @Suppress("DEPRECATION")
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// Previews
@Preview(locale = "fa", showSystemUi = true, showBackground = true)
@Composable fun MicOnScreenPreview() { QuarivoAppTheme { MicOnScreen(navController = rememberNavController()) } }
/**
 * This second preview uses a short, wide 640 by 360 canvas to show how the weighted layout shrinks
 * when the height is limited.
 */
@Preview(locale = "fa", wallpaper = Wallpapers.GREEN_DOMINATED_EXAMPLE, showBackground = true, heightDp = 360, widthDp = 640)
@Composable fun MicOnScreenSmallPreview() { QuarivoAppTheme { MicOnScreen(navController = rememberNavController()) } }
