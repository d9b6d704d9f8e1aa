/*
 * Builds a screen that sends a "Lock" SMS command to the phone number stored for the currently
 * selected device. The screen shows a header with a back button, a warning card and one action
 * button. Tapping the button calls sendSmsCommand. That function resolves the number through
 * getSelectedMobile, which reads the selected IMEI and a Gson-encoded device list from shared
 * preferences. If SEND_SMS is already granted, the text is sent at once. Otherwise the recipient
 * and command are parked in Compose state and a permission request is launched, and its callback
 * sends the parked message after a grant. Every outcome is reported to the user with a toast.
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
 * Lays out the lock-doors screen and owns the state that carries an SMS across the permission
 * request.
 */
@Composable
fun LockDoorsScreen(
    navController: NavHostController
) {
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()

    // Each colour is picked by isSystemInDarkTheme during composition, so the whole palette
    // switches when the system theme changes.
    val primaryGradient = if (isDark) Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))) else Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    val background = if (isDark) Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238))) else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardBg = if (isDark) Color(0xFF2D2D2D) else Color.White
    val buttonBg = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val bodyTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val warningColor = if (isDark) Color(0xFFFF9800) else Color(0xFFF57C00)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // These hold the message that is waiting for permission. Only the setPending lambda passed to
    // sendSmsCommand writes them, and remember keeps them across recompositions until the launcher
    // result arrives.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }
    // After a grant with both values present, the callback sends the message and clears both
    // values, so a later grant cannot resend it. After a denial it shows a toast and leaves the
    // pending values as they are. A grant with nothing pending does nothing.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingRecipient != null && pendingMessage != null) {
            sendSms(context, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            Toast.makeText(context, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is forced left-to-right, so CenterStart puts the back button on the left even
        // though the body below is right-to-left.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier.fillMaxWidth().height(64.dp).background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
                ) {
                }
                Text(
                    text = "درب ها قفل شوند",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontFamily = vazirmatnMedium,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }

        Box(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The children's weights (0.64 card, 0.03 spacer, 0.3 buttons, 0.03 spacer) add up to
            // 1.0, so they split the available height in those proportions. For example, 600 dp of
            // height gives the card 384 dp.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.64f),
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
                        // The warning content is laid out right-to-left for the Persian text,
                        // while the surrounding layout stays in the parent's direction.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            LockDoorsWarning(textColor, warningColor)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // The button and the two spacers each have weight 1, so the button takes about
                    // a third of this 0.3 section once the two 12 dp gaps are removed.
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The setPending lambda writes the screen's own state variables, which is
                        // how the permission callback above later finds the recipient and the
                        // command.
                        LockDoorsActionButton(
                            text = "درب ها قفل شوند",
                            onClick = {
                                sendSmsCommand(
                                    ctx = context,
                                    command = "Lock",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { recipient, msg ->
                                        pendingRecipient = recipient
                                        pendingMessage = msg
                                    }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )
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
 * Draws a full-width rounded card in accentColor that runs onClick when tapped.
 */
@Composable
fun LockDoorsActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The card's own elevation is 0 and the shadow comes from the modifier with clip = false, so
    // one shadow is drawn outside the rounded shape before the content is clipped.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The clickable Box fills the card, so a tap anywhere on the card triggers onClick, not
        // only a tap on the text.
        Box(
            modifier = Modifier.fillMaxSize().clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = Color.White, // متن داخل دکمه همیشه سفید است چون پس زمینه رنگی است
                fontFamily = vazirmatnMedium,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

/**
 * Sends command either right away or after a permission request. The number is resolved first, so
 * no permission prompt appears when no device number is found.
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    val mobile = getSelectedMobile(ctx)
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // The check is made on every tap, so a permission revoked in system settings leads back to the
    // request path.
    val granted = ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
    if (granted) {
        sendSms(ctx, mobile, command)
    } else {
        // The pending values must be stored before launch, because the launcher callback reads
        // them when the result arrives.
        setPending(mobile, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns null when either preference is missing, when the JSON cannot be parsed, or when no
 * device has the selected IMEI. For example, a selected IMEI "A" and a list [{imei "A", sim_card
 * "X"}] return "X".
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val devicesJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // An anonymous TypeToken subclass keeps the generic List<Device> type at runtime, which Gson
    // needs to build Device objects instead of maps.
    val type = object : TypeToken<List<Device>>() {}.type
    val devices = try {
        Gson().fromJson<List<Device>>(devicesJson, type)
    } catch (e: Exception) {
        return null
    }
    // find returns the first device with a matching IMEI, so later duplicates are ignored, and the
    // safe call turns "no match" into null.
    return devices.find { it.imei == selectedImei }?.sim_card
}

/**
 * Sends body as one text message with no sent or delivery intents, so the success toast only means
 * the system accepted the message, not that it was delivered. Any exception thrown while sending
 * is caught and its message is shown in a toast.
 */
private fun sendSms(ctx: Context, number: String, body: String) {
    try {
        // SmsManager.getDefault is deprecated on newer API levels, and this annotation only
        // silences that warning.
        @Suppress("DEPRECATION")
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(number, null, body, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
// --- پیش‌نمایش‌های مربوط به صفحه درب‌ها ---
@Preview(
    showBackground = true,
    name = "Lock Doors - Light Mode",
    widthDp = 360,
    heightDp = 740
)
/**
 * Renders the full screen in a 360×740 dp frame with a nav controller created just for the
 * preview.
 */
@Composable
fun LockDoorsScreenPreview() {
    QuarivoAppTheme {
        LockDoorsScreen(navController = rememberNavController())
    }
}

@Preview(
    showBackground = true,
    name = "Lock Doors - Small Screen",
    widthDp = 320,
    heightDp = 480
)
/**
 * The 320×480 dp frame shows how the weighted card and button sections shrink on a short screen.
 */
@Composable
fun LockDoorsScreenSmallPreview() {
    QuarivoAppTheme {
        LockDoorsScreen(navController = rememberNavController())
    }
}
// --- پایان پیش‌نمایش‌ها ---
