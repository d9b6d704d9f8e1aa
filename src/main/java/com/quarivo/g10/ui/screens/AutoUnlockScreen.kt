/*
 * Shows a screen that turns an auto-unlock setting on or off by texting the command "Config2.on"
 * or "Config2.off" to the SIM number of the currently selected device. Both buttons call
 * sendSmsCommand. It finds the number through getSelectedMobile, which reads it from shared
 * preferences. If SEND_SMS is already granted, it calls sendSms at once. Otherwise it saves the
 * recipient and command in composable state and starts the permission request. The launcher
 * callback in AutoUnlockScreen later reads that saved pair to finish the send, so the pair must be
 * stored before launch is called.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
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
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme

/**
 * Builds the themed layout: a fixed 64dp top bar, then a padded area split by weights into an
 * instruction card and a column of two action buttons.
 */
@Composable
fun AutoUnlockScreen(navController: NavHostController) {
    val ctx = LocalContext.current

    // The palette follows the system dark-mode setting at composition time, not QuarivoAppTheme,
    // so each colour below is picked separately for the two modes.
    val isDark = isSystemInDarkTheme()
    val primaryGradient = if (isDark) {
        Brush.verticalGradient(
            listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))
        )
    } else {
        Brush.verticalGradient(
            listOf(Color(0xFF2196F3), Color(0xFF1976D2))
        )
    }

    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(
            listOf(Color(0xFF121212), Color(0xFF263238))
        )
    } else {
        Brush.verticalGradient(
            listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD))
        )
    }

    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val subtitleColor = if (isDark) Color.White.copy(alpha = 0.90f) else Color(0xFF424242)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val cardBackgroundColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Permission launcher
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // The recipient and command wait here while the permission dialog is open. They are held with
    // remember, so they survive recomposition but not recreation of the activity.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingRecipient != null && pendingMessage != null) {
            // Sends only when the user granted the permission and both pending values are present.
            // Both are then cleared, so a later grant cannot resend the same command.
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            // On denial a long toast is shown, and the pending pair is left as it was.
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    // The root column stacks the top bar above the content box. The content box takes whatever
    // height the bar leaves.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top bar is laid out left-to-right
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Back pops the navigation stack and does not check whether there is a previous
                // destination.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBackIosNew,
                        contentDescription = "Back",
                        tint = Color.White
                    )
                }
                // The title is aligned to the centre of the whole bar, independent of the button,
                // so it stays centred however wide the button is.
                Text(
                    text = "باز شدن خودکار قفل درب ها",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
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
            // The children share the height by weights 0.64, 0.03, 0.30 and 0.03, which add up to
            // 1. In the 600dp-high small preview, 600 − 64 for the bar − 24 for padding leaves
            // 512dp. The card gets 0.64 × 512 ≈ 327.7dp, and the buttons column gets 0.30 × 512 =
            // 153.6dp.
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Card with instructions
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
                            .background(cardBackgroundColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Right-to-left direction makes Alignment.Start the right edge, so the
                        // Persian instruction lines sit against the right side of the card.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Column(
                                horizontalAlignment = Alignment.Start,
                                verticalArrangement = Arrangement.Top
                            ) {
                                // There are five plain Text lines with no scrolling. If the text
                                // is longer than the weighted card height, it is cut off at the
                                // card.
                                Text("- برای فعال سازی ویژگی Auto Unlock از دکمه “فعال سازی Auto Unlock” استفاده کنید.", color = textColor, fontWeight = FontWeight.Medium)
                                Text("- با اولین تگ شدن  نفر بعد از پارک کردن خودرو به سیستم پارک کرده، قفل درب های سیستم باز می شود .", color = textColor, fontWeight = FontWeight.Medium)
                                Text("-  این قابلیت فقط زمانی که سیستم خودرو در پارک می باشد فعال می باشد.", color = textColor, fontWeight = FontWeight.Medium)
                                Text("- الویت اول یونیت در این قابلیت ارسال SMS پارک خودرو به سیستم می باشد در صورت اتصال به شبکه GSM این قبلیت فعال نمی شود .", color = textColor, fontWeight = FontWeight.Medium)
                                Text("- در صورت تمایل می توانید این قابلیت را با دکمه  «غیرفعال سازی Auto Unlock» غیرفعال کنید.", color = textColor, fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }

                // A small weighted gap separates the card from the buttons and grows in proportion
                // to the screen height.
                Spacer(modifier = Modifier.weight(0.03f))

                // توجه به دکمه‌های پایین کارت توضیحات
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Two buttons and a spacer each have weight 1 and are separated by two 12dp
                    // gaps. From 153.6dp, 153.6 − 24 = 129.6dp remain, so each button and the
                    // spacer get 43.2dp.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // دکمه اول: فعال سازی بازشدن خودکار قفل درب درب
                        AutoUnlockActionButton(
                            text = "فعال سازی باز شدن خودکار قفل",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Config2.on",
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
                            isDark = isDark,
                            accentColor = accentColor
                        )
                        // دکمه دوم: غیر فعال سازی بازشدن خودکار قفل درب درب
                        AutoUnlockActionButton(
                            text = "غیرفعال سازی باز شدن خودکار قفل",
                            onClick = {
                                sendSmsCommand(
                                    ctx = ctx,
                                    command = "Config2.off",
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
                            isDark = isDark,
                            accentColor = accentColor
                        )
                        // This spacer takes a third of the column, so the buttons do not stretch
                        // to fill the space under them.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Full-width accent-colored card button with a centered label.
 */
@Composable
fun AutoUnlockActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The same rounded shape is used for the shadow, the clip and the Card, so all three outlines
    // match.
    val cardShape = RoundedCornerShape(12.dp)
    // The shadow is drawn by the modifier with clip = false, before the clip is applied. The
    // Card's own elevation is 0dp, so this is the only shadow shown.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = cardShape,
                clip = false
            )
            .clip(cardShape),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The click target is an inner Box that fills the card, so the whole button surface
        // responds to a press. The earlier clip keeps the ripple inside the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The label is limited to two lines with a 15sp line height, to fit the 43.2dp button
            // height from the smallest preview.
            Text(
                text = text,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp,
                maxLines = 2
            )
        }
    }
}

/**
 * هر دو دکمه از این متد استفاده می‌کنند فقط دستور ارسالی متفاوت است
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // If no number is found, the user sees a toast and no permission request is made.
    val recipient = getSelectedMobile(ctx)
    if (recipient == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // The permission is checked at every click, so once it is granted, later presses send at once
    // without going through the launcher.
    val hasPerm = ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.SEND_SMS) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    if (hasPerm) {
        sendSms(ctx, recipient, command)
    } else {
        // The pair must be stored before the launch call, because the launcher callback reads it
        // when the result arrives.
        setPending(recipient, command)
        smsPermissionLauncher.launch(android.Manifest.permission.SEND_SMS)
    }
}

/**
 * Finds the SIM number of the device chosen in the app's private preferences. It returns null when
 * nothing is selected, the device list is missing, the JSON fails to parse, or no device matches.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val sp = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // The stored selection is matched against each device's imei. If either key is missing, the
    // function returns right away with null.
    val imei = sp.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = sp.getString("QUARIVO_LIST", null) ?: return null

    // An anonymous TypeToken subclass keeps the generic List<Device> type, so Gson builds Device
    // objects instead of untyped maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // Any parse exception ends the lookup with null rather than reaching the caller.
    val devices: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }
    // find returns the first device whose imei equals the selection. Duplicate imei entries after
    // the first are ignored.
    return devices.find { it.imei == imei }?.sim_card
}

/**
 * Sends one text message and reports the outcome with a toast. It is reached either straight from
 * a click or from the permission callback.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // The sent and delivery intents are null, so no result comes back. The success toast only
        // means that sendTextMessage returned without throwing.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception thrown by the SMS call is caught here and its message is shown in a long
        // toast.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// Preview
@Preview(showBackground = true)
@Composable
fun AutoUnlockScreenPreview() {
    QuarivoAppTheme {
        AutoUnlockScreen(navController = rememberNavController())
    }
}

/**
 * The second preview fixes a 320×600dp canvas to check the weighted layout and the two-line button
 * labels on a small screen.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 600)
@Composable
fun AutoUnlockScreenSmallPreview() {
    QuarivoAppTheme {
        AutoUnlockScreen(navController = rememberNavController())
    }
}
