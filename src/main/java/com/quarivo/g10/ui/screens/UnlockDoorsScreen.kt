/*
 * Shows a screen that sends the text "Unlock" as an SMS to the phone number of the currently
 * selected device, with a header, a scrollable help card and one action button. Tapping the button
 * calls sendSmsCommand, which finds the number through getSelectedMobile. It then either sends the
 * message at once through sendSms, or stores the recipient and message in the screen's pending
 * state and asks for SEND_SMS permission. The permission launcher's callback reads that pending
 * state, sends the message and clears the state, so setPending must run before launch. Each
 * failure path shown ends in a Toast instead of a thrown exception.
 */
package com.quarivo.g10.ui.screens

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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

/**
 * Builds the brushes and colours from the system dark-mode flag on each composition, keeps the
 * pending SMS in remembered state, and lays out the header, the help card and the button area.
 */
@Composable
fun UnlockDoorsScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    val isDarkMode = isSystemInDarkTheme()

    val primaryGradient = if (isDarkMode) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }
    val backgroundBrush = if (isDarkMode) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    @Suppress("UNUSED_VARIABLE")
    val cardColor = if (isDarkMode) Color(0xFF2D2D2D) else Color.White
    @Suppress("UNUSED_VARIABLE")
    val secondaryCardColor = if (isDarkMode) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDarkMode) Color.White else Color(0xFF424242)
    @Suppress("UNUSED_VARIABLE")
    val secondaryTextColor = if (isDarkMode) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val warningColor = Color(if (isDarkMode) 0xFFFF9800 else 0xFFF57C00)

    val accentColor = Color(if (isDarkMode) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDarkMode) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Recipient and message waiting for a permission answer. setPending always sets both together,
    // and they are cleared only after a granted send, so a denial leaves the last pair in place
    // until the next tap overwrites it.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // Runs after the system permission dialog closes. If permission is granted but nothing is
    // pending, it does nothing. A denial shows a Toast and leaves the pending values untouched.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingRecipient != null && pendingMessage != null) {
            // The !! operators are covered by the null checks in the enclosing condition, which
            // read the same state just before.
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
        // The header is forced left-to-right so the auto-mirrored back arrow stays at the left
        // edge and points left, while the body below is laid out right-to-left.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Pops the navigation back stack and ignores whether anything was actually popped.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }

                Text(
                    text = "قفل درب ها باز شود",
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
                .padding(12.dp)
        ) {
            // The weights 0.64, 0.03, 0.3 and 0.03 add up to 1, so the help card gets 64% of this
            // column's height and the button area gets 30%. For example, with 600dp available the
            // card is about 384dp tall.
            Column(modifier = Modifier.fillMaxSize()) {
                // Info section with scroll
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
                        // Right-to-left here makes Alignment.Start mean the right edge, so the
                        // Persian help text lines up on the right.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Receives the body and warning colours, and the verticalScroll
                                // around it lets the text grow past the card's fixed share of the
                                // height.
                                UnlockDoorsScreenContent(textColor, warningColor)
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                // Buttons section
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Active button
                        UnlockDoorsActionButton(
                            text = "باز کردن قفل درب ها",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Unlock",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { recipient, message ->
                                        pendingRecipient = recipient
                                        pendingMessage = message
                                    }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDarkMode,
                            accentColor = accentColor
                        )

                        // Together with the next spacer, these weight-1 spacers leave the button
                        // about one third of the area's height after the 12dp gaps. Without them
                        // the button would stretch over the whole button area.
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
 * Draws a tappable Card filled with accentColor. The 6dp shadow is drawn with clip = false before
 * the 12dp rounded clip, and the Card's own elevation is 0, so only that shadow appears.
 */
@Composable
fun UnlockDoorsActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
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
            containerColor = accentColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The clickable Box fills the whole card, so the entire rounded area responds to taps. The
        // label is centred and limited to two lines.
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

/* ------------------------- SMS helpers ------------------------- */

private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Returns early with a Toast when no number can be resolved, so neither the permission request
    // nor the send happens.
    val mobile = getSelectedMobile(ctx)
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // The permission is checked again on every tap, so a permission revoked in the system settings
    // is noticed on the next press.
    val hasPermission = ContextCompat.checkSelfPermission(
        ctx,
        android.Manifest.permission.SEND_SMS
    ) == PackageManager.PERMISSION_GRANTED

    if (hasPermission) {
        sendSms(ctx, mobile, command)
    } else {
        // Stores the pending values before launch because the launcher callback reads them to
        // finish the send once permission is granted.
        setPending(mobile, command)
        smsPermissionLauncher.launch(android.Manifest.permission.SEND_SMS)
    }
}

/**
 * Resolves the selected device's SIM number. It reads the stored selected IMEI and a JSON list of
 * Device objects from the private preferences, then matches the list entries by imei.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val sp = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // If either key is missing the function returns null, which the caller reports as the device
    // number not being found.
    val selected = sp.getString("QUARIVO_SELECTED", null) ?: return null
    val json = sp.getString("QUARIVO_LIST", null) ?: return null
    val type = object : TypeToken<List<Device>>() {}.type
    // Malformed JSON makes Gson throw, and the catch turns that into null so the click handler
    // does not crash.
    val list: List<Device> = try {
        Gson().fromJson(json, type)
    } catch (_: Exception) {
        return null
    }
    // If several entries share the same imei, the first one in the stored list wins. No match, or
    // a null sim_card, gives null.
    return list.firstOrNull { it.imei == selected }?.sim_card
}

/**
 * Sends the message as a single text SMS with no sent or delivery intents. The success Toast
 * therefore only means the platform accepted the request, not that the message was delivered.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception, such as a SecurityException when SEND_SMS is not held, is shown to the
        // user with its message instead of propagating.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/* ------------------------- Previews ------------------------- */

@Composable
@Preview
fun UnlockDoorsScreenPreview() {
    // Wraps the screen in the app theme and gives it a locally remembered NavHostController, so
    // the preview needs no navigation host.
    QuarivoAppTheme {
        UnlockDoorsScreen(
            navController = rememberNavController()
        )
    }
}

@Composable
@Preview
fun UnlockDoorsScreenSmallPreview() {
    // Renders the same screen with the same setup as the preview above, since this annotation sets
    // no different size.
    QuarivoAppTheme {
        UnlockDoorsScreen(
            navController = rememberNavController()
        )
    }
}
