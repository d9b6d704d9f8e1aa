/*
 * Renders a screen that sends one of three fixed text commands by SMS to the phone number of the
 * currently selected device: Region.enter, Region.leave or Region.cross. GeofenceOnScreen lays out
 * a title bar, a help card and three GeofenceActionButton tiles. Each tile calls sendSmsCommand,
 * which looks the number up through getSelectedMobile. It then either sends at once via sendSms
 * or, when SEND_SMS is not yet granted, stores the number and command in composition state and
 * asks for the permission. The permission callback later reads that stored pair and sends it, so
 * the store must happen before the launch.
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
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
 * Screen entry point; navController is used only by the back button, which pops the back stack.
 * Every colour is picked from the system dark-theme flag on each recomposition, so switching the
 * system theme restyles the screen without any extra state.
 */
@Composable
fun GeofenceOnScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    val isDark = isSystemInDarkTheme()

    // Title bar gradient in two blue shades, a darker pair in dark mode, painted behind the back
    // arrow and the title.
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
    val cardContainerColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val cardFillColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val buttonTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val buttonColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if(isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Number and command waiting for the permission result. Both are set by sendSmsCommand just
    // before it launches the request and are read by the callback below. remember keeps them
    // across recompositions but not across activity recreation, which would leave them null when
    // the result arrives.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // Runs after the system permission dialog closes. When the permission is granted and a pair is
    // pending, it sends that pair and clears both fields so a later grant cannot resend it. When
    // it is granted with nothing pending, nothing happens. When it is denied, a long toast is
    // shown and the pending pair stays in place until the next button press overwrites it.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted && pendingRecipient != null && pendingMessage != null) {
            // The !! assertions rest on the null checks in the condition just above, which read
            // the same state fields within the same callback.
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!isGranted) {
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
        // The title bar is forced left-to-right so CenterStart puts the back arrow on the left
        // edge whatever the app's layout direction, while the centred title is unaffected.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White
                    )
                }
                Text(
                    text = "روشن کردن حصار جغرافیایی",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // The body splits its height by weights: 0.64 for the help card, 0.03 for each spacer and
        // 0.3 for the buttons, adding up to 1.0. On the 800 dp preview, after the 64 dp bar and 24
        // dp of padding, the remaining 712 dp gives about 456 dp to the card and about 214 dp to
        // the buttons.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                // The card itself is transparent with 8 dp elevation; the visible fill comes from
                // helperCardColor on the inner Box.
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
                        // Right-to-left direction makes TopStart and the text start sit on the
                        // right, matching the Persian help text, and TextAlign.Right keeps the
                        // lines right-aligned.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            // One annotated string holds a bold heading and three sections. Each
                            // section is a medium-weight label followed by normal-weight body text
                            // in the vazirmatn_regular font resource, and blank lines separate the
                            // sections.
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(
                                        style = SpanStyle(
                                            color = textColor,
                                            fontWeight = FontWeight.Bold,
                                            fontSize = 16.sp
                                        )
                                    ) {
                                        append("دستورات حالت جغرافیایی:")
                                    }
                                    append("\n\n")

                                    // Part 1: Region.enter
                                    withStyle(
                                        style = SpanStyle(
                                            color = textColor,
                                            fontWeight = FontWeight.Medium,
                                            fontSize = 15.sp
                                        )
                                    ) {
                                        append("حالت ورود:")
                                    }
                                    append("\n")
                                    withStyle(
                                        style = SpanStyle(
                                            color = textColor,
                                            fontWeight = FontWeight.Normal,
                                            fontSize = 14.sp,
                                            fontFamily = FontFamily(Font(R.font.vazirmatn_regular))
                                        )
                                    ) {
                                        append("با ارسال این پیام به دستگاه، محدوده جغرافیایی تعریف شده و قفل کردن وسیله نقلیه هنگام ورود فعال می‌شود.")
                                    }
                                    append("\n\n")

                                    // Part 2: Region.leave
                                    withStyle(
                                        style = SpanStyle(
                                            color = textColor,
                                            fontWeight = FontWeight.Medium,
                                            fontSize = 15.sp
                                        )
                                    ) {
                                        append("حالت خروج:")
                                    }
                                    append("\n")
                                    withStyle(
                                        style = SpanStyle(
                                            color = textColor,
                                            fontWeight = FontWeight.Normal,
                                            fontSize = 14.sp,
                                            fontFamily = FontFamily(Font(R.font.vazirmatn_regular))
                                        )
                                    ) {
                                        append("با ارسال این پیام به دستگاه، محدوده جغرافیایی تعریف شده و قفل کردن وسیله نقلیه هنگام خروج فعال می‌شود.")
                                    }
                                    append("\n\n")

                                    // Part 3: Region.cross
                                    withStyle(
                                        style = SpanStyle(
                                            color = textColor,
                                            fontWeight = FontWeight.Medium,
                                            fontSize = 15.sp
                                        )
                                    ) {
                                        append("حالت عبور:")
                                    }
                                    append("\n")
                                    withStyle(
                                        style = SpanStyle(
                                            color = textColor,
                                            fontWeight = FontWeight.Normal,
                                            fontSize = 14.sp,
                                            fontFamily = FontFamily(Font(R.font.vazirmatn_regular))
                                        )
                                    ) {
                                        append("با ارسال این پیام به دستگاه، محدوده جغرافیایی تعریف شده و قفل کردن وسیله نقلیه هنگام ورود و خروج فعال می‌شود.")
                                    }
                                },
                                textAlign = TextAlign.Right,
                                style = MaterialTheme.typography.bodyMedium,
                                lineHeight = 24.sp
                            )
                        }
                    }
                }

                // Gap between the help card and the buttons, sized as 3% of the column's height
                // rather than as a fixed dp value.
                Spacer(modifier = Modifier.weight(0.03f))

                // Under right-to-left direction the three buttons are stacked top to bottom in the
                // order enter, leave, cross.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Each of the three buttons takes weight 1f, so after the two 12 dp gaps they
                    // share the column's height equally. With the 214 dp from the example above,
                    // each gets about 63 dp.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The three buttons differ only in label and command string. The
                        // setPending lambda writes both state fields of this screen, which is how
                        // sendSmsCommand, a plain function, can park a request for the permission
                        // callback.
                        GeofenceActionButton(
                            text = "حالت ورود",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Region.enter",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { r, m -> pendingRecipient = r; pendingMessage = m }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = buttonColor
                        )
                        GeofenceActionButton(
                            text = "حالت خروج",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Region.leave",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { r, m -> pendingRecipient = r; pendingMessage = m }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = buttonColor
                        )
                        GeofenceActionButton(
                            text = "حالت عبور",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Region.cross",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { r, m -> pendingRecipient = r; pendingMessage = m }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = buttonColor
                        )
                    }
                }
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Tappable coloured tile with one line of centred white text. The modifier comes from the caller
 * so the parent column can give each tile a weight.
 */
@Composable
fun GeofenceActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow comes from the shadow modifier with clip false, so it is drawn outside the
    // rounded shape. The Card's own elevation is zero so two shadows are not stacked, and the clip
    // that follows confines the content to the 12 dp corners.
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
            containerColor = accentColor,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        // The click handler sits on a Box that fills the whole card, so a tap anywhere on the tile
        // triggers it, not only a tap on the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // maxLines = 1 keeps a label that is too wide on a single line instead of wrapping it
            // inside the weighted tile.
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
 * Handles one button press. The number lookup runs first, so a missing device shows a toast and
 * returns before any permission prompt appears. With SEND_SMS already granted the command goes out
 * immediately. Otherwise setPending stores the number and command, and only then is the request
 * launched, because the launcher's callback reads those stored values.
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Because run is inline, the return inside it leaves sendSmsCommand itself rather than just
    // the lambda.
    val mobileNumber = getSelectedMobile(ctx) ?: run {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobileNumber, command)
    } else {
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns the sim_card of the device whose imei matches the stored selection. A list that fails to
 * parse, or no matching device, also yields null. If several entries share the same IMEI, the
 * first one in list order wins.
 */
private fun getSelectedMobile(ctx: Context): String? {
    // QUARIVO_SELECTED holds an IMEI and QUARIVO_LIST a JSON array of Device. Both must be
    // present for a number to be found.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // TypeToken captures the generic List<Device> type, which Gson needs in order to build Device
    // objects instead of untyped maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // The return inside catch leaves getSelectedMobile with null, so malformed JSON is treated
    // like a missing list.
    val list: List<Device> = try { Gson().fromJson(listJson, type) } catch (_: Exception) { return null }
    return list.firstOrNull { it.imei == selectedImei }?.sim_card
}

/**
 * Sends message to recipient as one text SMS. The sent and delivery intents are null, so the
 * success toast only means the platform accepted the message, not that it was delivered. Any
 * exception thrown by the call is caught and its message shown in a long toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// صفحه پیش نمایش بزرگ
@Preview(
    showBackground = true,
    widthDp = 360,
    heightDp = 800,
    name = "Geofence Screen Large"
)
/**
 * Tall-phone preview. rememberNavController supplies a controller so the screen can compose
 * outside the app's navigation graph.
 */
@Composable
fun GeofenceOnScreenPreview() {
    QuarivoAppTheme {
        GeofenceOnScreen(navController = rememberNavController())
    }
}

// صفحه پیش نمایش کوچک
@Preview(
    showBackground = true,
    widthDp = 320,
    heightDp = 568,
    name = "Geofence Screen Small"
)
/**
 * The same screen on a 320 by 568 dp canvas. There the weighted body gets 568 minus 88, or 480 dp,
 * which shows how the card and the buttons shrink in proportion.
 */
@Composable
fun GeofenceOnScreenSmallPreview() {
    QuarivoAppTheme {
        GeofenceOnScreen(navController = rememberNavController())
    }
}
