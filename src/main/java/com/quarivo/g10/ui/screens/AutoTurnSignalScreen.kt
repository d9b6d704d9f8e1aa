/*
 * Shows a help card and two buttons that text the command "Config3.on" or "Config3.off" by SMS to
 * the SIM number of the device currently selected in shared preferences. A button tap goes to
 * sendSmsCommand, which looks up the number through getSelectedMobile. If SEND_SMS is already
 * granted it calls sendSms at once. Otherwise it first stores the number and command in the
 * screen's pending state and then launches the permission request. The launcher callback in
 * AutoTurnSignalScreen sends that stored pair once the user grants the permission, then clears it,
 * so the pending values must be written before the launch.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
 * Builds the whole screen from system dark-mode colours. The header is forced left-to-right, the
 * body right-to-left, and the remaining height is split by weights 0.64, 0.03, 0.30 and 0.03,
 * which add up to 1, so the help card gets 64% of it.
 */
@Composable
fun AutoTurnSignalScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    // Follows the device's dark-mode setting, so the gradients and colours below switch with the
    // system and not with any in-app choice.
    val isDark = isSystemInDarkTheme()

    // Theme colors
    val primaryGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))

    val backgroundBrush = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))

    val cardBackground = if (isDark) Color(0xFF2D2D2D) else Color.White
    val helperCardBackground = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val answerColor = if (isDark) Color.White.copy(0.9f) else Color(0xFF424242)
    // Color(Long) reads the literal as ARGB, so the leading FF makes both greens fully opaque.
    val actionButtonColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    val ltr = LayoutDirection.Ltr
    val rtl = LayoutDirection.Rtl

    // The recipient and command waiting for the permission result; remember keeps them across
    // recompositions only, not if the composition is created anew.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // On grant with both pending values set, the SMS goes out and the pair is cleared. On grant
    // with nothing pending, nothing happens. On denial a toast is shown and the pair stays until
    // the next tap overwrites it.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingRecipient != null && pendingMessage != null) {
            // The non-null assertions hold because the condition above checked both values within
            // the same callback.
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
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header laid out left-to-right
        CompositionLocalProvider(LocalLayoutDirection provides ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Pops this screen off the navigation back stack, returning to the previous
                // destination.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
                ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }

                Text(
                    "فلاشر خودکار",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White, fontSize = 20.sp,
                    fontWeight = FontWeight.Bold, fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Body Content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Helper Card with Information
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
                        // Inside this provider, Start and TextAlign.Start mean the right edge, so
                        // the help text lines up on the right and reads right-to-left.
                        CompositionLocalProvider(LocalLayoutDirection provides rtl) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text("نحوه کار با فلاشر خودکار DVR در سه مرحله:",
                                    fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Start,
                                    color = textColor, fontFamily = vazirmatnMedium)

                                Text("1. مراجعه به نصاب:",
                                    fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Start,
                                    color = textColor, fontFamily = vazirmatnMedium)

                                Text("در ابتدا به نصاب DVR مراجعه کنید و از او درخواست کنید که فلاشر خودکار را برای شما فعال سازی کند. این کار به صورت رایگان انجام می شود و نصاب باید کمتر از یک دقیقه برای انجام آن صرف کند.",
                                    fontSize = 13.sp, textAlign = TextAlign.Start,
                                    color = textColor, fontFamily = vazirmatnMedium,
                                    lineHeight = 18.sp)

                                Text("2. فعالسازی فلاشر خودکار:",
                                    fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Start,
                                    color = textColor, fontFamily = vazirmatnMedium)

                                Text("با نصاب درخواست کنید که این ویژگی را فعالسازی کند. نصاب را ترغیب کنید تا ضمن یادگیری نحوه انجام کار، با استفاده از رمز عبور نصاب، آموزش لازم را توسّط خودش یا از طریق آموزشهای آنلاین، کسب کند.",
                                    fontSize = 13.sp, textAlign = TextAlign.Start,
                                    color = textColor, fontFamily = vazirmatnMedium,
                                    lineHeight = 18.sp)

                                Text("3. غیرفعالسازی فلاشر خودکار:",
                                    fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Start,
                                    color = textColor, fontFamily = vazirmatnMedium)

                                Text("برای غیر فعالسازی نیز به همان دفتر نصاب DVR مراجعه کنید و از او درخواست کنید تا ویژگی فلاشر خودکار را برای شما غیر فعال کند.",
                                    fontSize = 13.sp, textAlign = TextAlign.Start,
                                    color = textColor, fontFamily = vazirmatnMedium,
                                    lineHeight = 18.sp)
                            }
                        }
                    }
                }

                // Weighted gap of 3% between the help card and the button area.
                Spacer(modifier = Modifier.weight(0.03f))

                // Action Buttons
                CompositionLocalProvider(LocalLayoutDirection provides rtl) {
                    // Gets 30% of the height. Each of the two buttons and the trailing spacer have
                    // weight 1, so each button takes a third of what is left after the two 12 dp
                    // gaps.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Tapping passes the on command to sendSmsCommand. Its lambda writes the
                        // recipient and command into screen state only on the path that asks for
                        // permission.
                        AutoTurnSignalActionButton(
                            text = "فعال سازی فلاشر خودکار",
                            onClick = {
                                sendSmsCommand(ctx, "Config3.on", smsPermissionLauncher,
                                    pendingRecipient, pendingMessage) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = actionButtonColor
                        )

                        // Same path as the first button, but with the off command.
                        AutoTurnSignalActionButton(
                            text = "غیرفعال سازی فلاشر خودکار",
                            onClick = {
                                sendSmsCommand(ctx, "Config3.off", smsPermissionLauncher,
                                    pendingRecipient, pendingMessage) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = actionButtonColor
                        )

                        // Takes the bottom third of the button column so the two buttons do not
                        // stretch to fill it.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * A card filled with accentColor whose whole surface is clickable. isDark is accepted but the body
 * only uses accentColor and fixed white text.
 */
@Composable
fun AutoTurnSignalActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow modifier draws a 6 dp shadow outside the shape (clip = false), and the later clip
    // trims the content to the same rounded corners. The card's own elevation is 0 so a second
    // shadow is not drawn.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The click target fills the card, so a tap anywhere on it calls onClick, and the ripple
        // stays inside the card's clipped corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // Long labels wrap to at most two centred lines at a 16 sp line height.
            Text(
                text = text,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
                maxLines = 2
            )
        }
    }
}

/**
 * Does nothing but show a toast when no number is found, so no permission prompt appears in that
 * case. The command is sent directly only when SEND_SMS is already granted.
 */
private fun sendSmsCommand(ctx: Context, command: String, smsPermissionLauncher: ActivityResultLauncher<String>, pendingRecipient: String?, pendingMessage: String?, setPending: (String, String) -> Unit) {
    // The number comes from stored preferences on every tap, so a change of selected device
    // applies to the next tap.
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // Remember the command so it can be sent once the permission is granted
        setPending(mobileNumber, command)
        // The request is asynchronous. The SMS is sent later in the screen's launcher callback,
        // using the pair stored just above.
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns null when either preference key is missing, the list JSON cannot be parsed, no device
 * matches, or the matching device has no sim_card. For example, selected "A1" with a list holding
 * imei "A1" yields that device's sim_card.
 */
private fun getSelectedMobile(ctx: Context): String? {
    // MODE_PRIVATE opens the app-private preferences file named "quarivo_prefs", which holds both
    // keys read below.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val sel = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the generic List<Device> type, which erasure would
    // otherwise drop, so Gson builds Device objects rather than plain maps.
    val type: Type = object : TypeToken<List<Device>>() {}.type
    // Any parse failure is caught and turned into null, so malformed stored JSON shows the
    // number-not-found toast instead of crashing.
    val list: List<Device> = try { Gson().fromJson(listJson, type) } catch (_: Exception) { return null }
    // The match is an exact string comparison of imei with the selected value; with duplicate imei
    // entries the first one in the list wins.
    return list.firstOrNull { it.imei == sel }?.sim_card
}

/**
 * Sends one plain text message and reports the outcome with a toast. Any exception thrown while
 * sending is caught and its message is shown instead.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // The null service-centre argument uses the default one. The null sent and delivery
        // intents mean the success toast only confirms the hand-off to SmsManager, not delivery.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Renders the screen in the app theme with a NavHostController created for the preview, so it can
 * compose outside the app's navigation.
 */
@Preview
@Composable
fun AutoTurnSignalScreenPreview() {
    QuarivoAppTheme { AutoTurnSignalScreen(rememberNavController()) }
}

@Preview
@Composable
fun AutoTurnSignalScreenSmallPreview() {
    // Composes exactly the same content as the preview above.
    QuarivoAppTheme { AutoTurnSignalScreen(rememberNavController()) }
}
