/*
 * Renders a screen where the user types a speed limit and sends it as an SMS command to the phone
 * number stored for the currently selected tracking device. SpeedWarningScreen holds the typed
 * text and a pending recipient and message pair. The send button calls
 * sendSpeedWarningCommandWithPermission, which normalizes and checks the speed, pads it to three
 * digits and looks up the SIM number with getSelectedMobile. It then either sends at once or
 * stores the pending pair and asks for SEND_SMS, and the permission callback sends and clears that
 * pair. Layout direction is switched between LTR and RTL per section.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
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
import com.quarivo.g10.util.Validators
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * Stacks a fixed 64dp header over a padded area whose height is split by weights 0.64, 0.03, 0.30
 * and 0.03 (summing to 1) between the helper card, a spacer, the input and button column, and a
 * final spacer.
 */
@Composable
fun SpeedWarningScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    // Kept as a MutableState so SpeedInputField can write into it, while speedInput is read
    // through the delegate each time the button is pressed.
    val speedInputState = remember { mutableStateOf("") }
    val speedInput by speedInputState

    // Every colour below follows the system dark setting, not any flag from QuarivoAppTheme.
    val isDark = isSystemInDarkTheme()

    val primaryGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))

    val backgroundBrush = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))

    val cardColor = if (isDark)
        Color(0xFF2D2D2D)
    else
        Color.White

    val helperCardColor = if (isDark)
        Color(0xFF37474F)
    else
        Color(0xFFD4E9FB)

    val surfaceColor = if (isDark)
        Color(0xFF37474F)
    else
        Color(0xFFF5F5F5)

    val textColor = if (isDark)
        Color.White
    else
        Color(0xFF424242)

    val secondaryTextColor = if (isDark)
        Color.White.copy(alpha = 0.9f)
    else
        Color(0xFF424242)

    val accentColor = if (isDark)
        Color(0xFF4CAF50)
    else
        Color(0xFF388E3C)

    // Holds the command across the permission dialog, so the launcher callback can send what was
    // prepared before the request.
    val pendingRecipient = remember { mutableStateOf<String?>(null) }
    val pendingMessage = remember { mutableStateOf<String?>(null) }

    // When permission is granted, it sends only if both pending values are set. When it is denied,
    // it shows a toast and leaves the pending pair in place.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted && pendingRecipient.value != null && pendingMessage.value != null) {
            sendSms(ctx, pendingRecipient.value!!, pendingMessage.value!!)
            // Cleared after sending, so a later grant from another request does not resend the
            // same command.
            pendingRecipient.value = null
            pendingMessage.value = null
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
        // Forcing LTR keeps the back button at the left edge and the AutoMirrored forward arrow
        // unmirrored, pointing right, as in a right-to-left app.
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
                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = "بازگشت",
                        tint = Color.White,
                        modifier = Modifier.size(24.dp)
                    )
                }

                Text(
                    text = "تنظیم هشدار سرعت",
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
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Gets 64% of the remaining height. The helper text is justified inside it and is
                // not scrollable, so long text depends on this share.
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
                        // RTL so the Persian helper text starts from the right edge.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            HelperContent(textColor = textColor)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                // The input and button column is RTL, but the field itself is switched back to LTR
                // just below so digits read left to right.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The field box, the button and the trailing spacer each take weight 1.
                        // They split the 0.30 share into three equal parts after the two 12dp
                        // gaps.
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // SpeedInputField returns a composable lambda that is invoked
                                // immediately. It receives the state object rather than the string
                                // so it can update it.
                                SpeedInputField(
                                    textColor = textColor,
                                    isDark = isDark,
                                    surfaceColor = surfaceColor,
                                    secondaryTextColor = secondaryTextColor,
                                    speedInput = speedInputState,
                                )()
                            }
                        }

                        // The trailing lambda is the setPending hook. It writes into the screen's
                        // remembered state before the permission request is launched.
                        SpeedWarningActionButton(
                            text = "«ارسال دستور»",
                            onClick = {
                                sendSpeedWarningCommandWithPermission(
                                    ctx,
                                    speedInput,
                                    smsPermissionLauncher,
                                    pendingRecipient.value,
                                    pendingMessage.value
                                ) { recipient, message ->
                                    pendingRecipient.value = recipient
                                    pendingMessage.value = message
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
 * A Card used as a full-width button. The explicit shadow is drawn unclipped, then the card is
 * clipped to the same 12dp corners, and the card's own elevation is 0 so only that shadow shows.
 */
@Composable
fun SpeedWarningActionButton(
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
            containerColor = accentColor,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Making the inner Box, which fills the card, clickable turns the whole card area into the
        // tap target, with the ripple bounded by the earlier clip.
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
                maxLines = 1
            )
        }
    }
}

/** The helper card's text: what the field takes and what the button sends. */
@Composable
private fun HelperContent(textColor: Color) {
    // The 20 to 999 range stated here has to stay in step with validateSpeed and with the toast
    // text in the sender.
    Text(
        text = "با این دستور، در صورتی که سرعت خودرو از مقدار تعیین شده بیشتر شود، دستگاه ردیاب به شما هشدار می دهد. " +
            "سرعت مورد نظر را به کیلومتر بر ساعت و به صورت عددی بین 20 تا 999 وارد کرده و بر روی دکمه «ارسال دستور» کلیک کنید تا پیامک مربوطه ارسال گردد.",
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodyMedium.copy(
            color = textColor,
            fontSize = 12.sp,
            fontFamily = vazirmatnRegular,
            textAlign = TextAlign.Justify,
            lineHeight = 16.sp
        )
    )
}

/**
 * The order is validate, then find the device number, then check permission. Bad input or a
 * missing device therefore returns with a toast and never triggers a permission prompt.
 */
private fun sendSpeedWarningCommandWithPermission(
    ctx: Context,
    speedInput: String,
    smsPermissionLauncher: androidx.activity.result.ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Normalized before validation, because toIntOrNull in validateSpeed only parses ASCII digits.
    val speed = Validators.convertPersianToEnglish(speedInput)
    if (!validateSpeed(speed)) {
        Toast.makeText(ctx, "سرعت وارد شده باید بین 20 تا 999 باشد.", Toast.LENGTH_LONG)
            .show()
        return
    }

    // The command always carries a three-digit speed
    val paddedSpeed = if (speed.length == 2) "0$speed" else speed
    // For example, input 45 becomes 045 and the body Speed.045, while 120 gives Speed.120.
    val commandBody = "Speed.$paddedSpeed"

    // Null means no device is selected, the stored list is missing or unparseable, or no device
    // matches.
    val mobile = getSelectedMobile(ctx)

    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // Checked on every press, because the permission can be revoked between presses.
    val hasPermission = ContextCompat.checkSelfPermission(
        ctx,
        Manifest.permission.SEND_SMS
    ) == PackageManager.PERMISSION_GRANTED

    if (hasPermission) {
        sendSms(ctx, mobile, commandBody)
    } else {
        // The pair is stored before launching, so the result callback can find it.
        setPending(mobile, commandBody)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

private fun validateSpeed(speed: String): Boolean {
    // The length check rejects 5 and 1000 before parsing. 020 passes the length check and parses
    // to 20, so it is accepted, while 005 parses to 5 and fails the range.
    if (speed.length !in 2..3) return false
    val speedInt = speed.toIntOrNull() ?: return false
    // Inputs like -5 pass the length check but fail here, since the range starts at 20.
    return speedInt in 20..999
}

private fun getSelectedMobile(ctx: Context): String? {
    // Reads the selected IMEI and a JSON list of devices from the private quarivo_prefs file.
    // Either key being absent yields null.
    val sp = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = sp.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = sp.getString("QUARIVO_LIST", null) ?: return null

    // An anonymous TypeToken subclass keeps the List<Device> element type, which Kotlin erases at
    // runtime, so Gson can build Device objects.
    val type = object : TypeToken<List<Device>>() {}.type
    val devices = try {
        Gson().fromJson<List<Device>>(listJson, type)
    } catch (e: Exception) {
        return null
    }
    // Returns the sim_card of the first device whose imei equals the stored selection. Duplicate
    // IMEIs resolve to the earliest entry.
    return devices.firstOrNull { it.imei == selectedImei }?.sim_card
}

/**
 * Sends one text with no sent or delivery intents. The success toast therefore means only that
 * SmsManager accepted the call, not that the message was delivered.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Errors such as a missing permission or an invalid recipient are reported with the
        // exception message instead of crashing the screen.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

@Preview(name = "Samsung Galaxy S10 - Portrait", device = "spec:width=360dp,height=760dp,dpi=560,orientation=portrait")
@Composable
fun SpeedWarningScreenPreview() {
    // Wrapped in the app theme with a fresh nav controller that has no back stack, so the back
    // button does nothing in the preview.
    QuarivoAppTheme {
        SpeedWarningScreen(navController = rememberNavController())
    }
}

@Preview(name = "Small Size", showBackground = true, widthDp = 320, heightDp = 600)
@Composable
fun SpeedWarningScreenSmallPreview() {
    // Same screen at 320 by 600dp, to check that the weighted split still fits the helper text and
    // the button on a small display.
    QuarivoAppTheme {
        SpeedWarningScreen(navController = rememberNavController())
    }
}
