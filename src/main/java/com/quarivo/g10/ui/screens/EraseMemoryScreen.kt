/*
 * Shows a screen that, after a warning, sends the text command "Erase" by SMS to the SIM number
 * stored for the currently selected device. Tapping the button calls sendSmsCommand, which gets
 * the number through getSelectedMobile from shared preferences and sends at once if SEND_SMS is
 * already granted. Otherwise it stores the recipient and command in the screen's remembered state
 * and launches the permission request. The launcher callback then reads that state, sends through
 * sendSms, and clears it. Every failure path (no number, denial, send exception) ends in a Toast
 * and sends nothing.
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

@Composable
fun EraseMemoryScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Each color below has one dark and one light value, and this flag picks between them.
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
    val cardColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val warningColor = if (isDark) Color(0xFFFF9800) else Color(0xFFF57C00)
    val dangerColor = if (isDark) Color(0xFFF44336) else Color(0xFFD32F2F)    // قرمز دکمه اصلی
    val grantedColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)


    // Recipient and command kept while the SMS permission is being requested
    var requestedRecipient by remember { mutableStateOf<String?>(null) }
    var requestedCommand by remember { mutableStateOf<String?>(null) }
    // The result callback only gets a granted boolean, so it reads the recipient and command that
    // sendSmsCommand stored just before launching. If either is still null after a grant, nothing
    // is sent.
    val smsPermissionLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) requestedRecipient?.let { recipient ->
                requestedCommand?.let { command ->
                    sendSms(
                        context,
                        recipient,
                        command
                    )
                    // The pair is reset only after a send, so it can be used for at most one
                    // message per stored request.
                    requestedRecipient = null
                    requestedCommand = null
                }
            }
            else Toast.makeText(context, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }

    // Stacks a fixed 64dp header above a body that fills the rest of the height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The header is forced to left-to-right, so CenterStart always means the left edge for the
        // back button, while the title stays centered.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Tapping pops the navigation back stack and returns to the previous destination.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {

                }
                Text(
                    text = "پاک کردن حافظه داخلی",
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

                // The body's weights are 0.64, 0.03, 0.30 and 0.03, which add up to 1.0. The
                // warning card therefore gets 64% of the body height, for example 320dp of 500dp.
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

                        // Right-to-left direction here makes the Persian warning lines start at
                        // the right edge of the card.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                Text(
                                    text = "هشدار",
                                    color = warningColor,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = vazirmatnMedium
                                )
                                Text(
                                    text = "با ارسال این دستور، اطلاعات حافظه داخلی دستگاه پاک می‌شود.",
                                    color = textColor,
                                    fontSize = 15.sp,
                                    fontFamily = vazirmatnMedium
                                )
                            }

                        }
                    }
                }


                Spacer(modifier = Modifier.weight(0.03f))



                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // This action area gets 30% of the body height. Its children are laid out
                    // right-to-left by the surrounding provider.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {


                        // The command is always the literal "Erase". The trailing lambda is the
                        // setPending callback, which copies the number and command into remembered
                        // state so the permission callback can read them later.
                        EraseMemoryActionButton(
                            text = "پاک کردن حافظه داخلی",
                            onClick = {
                                sendSmsCommand(
                                    context,
                                    "Erase",
                                    smsPermissionLauncher,
                                    requestedRecipient,
                                    requestedCommand
                                ) { recipient, message ->
                                    requestedRecipient = recipient
                                    requestedCommand = message
                                }
                            },
                            modifier = Modifier
                                .weight(1f),
                            isDark = isDark,
                            buttonColor = dangerColor
                        )

                        // These two spacers have the same weight as the button, so the button gets
                        // one third of what remains after the two 12dp gaps. For example, a 150dp
                        // column gives (150 − 24) / 3 = 42dp.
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
 * Draws a full-width, colored, rounded card whose whole surface acts as one button showing
 * centered white text. isDark is accepted but the body does not read it.
 */
@Composable
fun EraseMemoryActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    buttonColor: Color
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = buttonColor
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        // The clickable Box fills the card, so a tap anywhere on the colored area runs onClick.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                color = Color.White,
                fontFamily = vazirmatnMedium,
                maxLines = 2
            )
        }
    }
}

/**
 * Resolves the target number, then either sends right away or hands over to the permission flow.
 * It returns early with a Toast when no number is found. The pendingRecipient and pendingMessage
 * parameters are not read in the body.
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // The permission is checked on every tap, so a permission revoked since the last send goes
    // through the request flow again.
    if (ContextCompat.checkSelfPermission(
            ctx,
            android.Manifest.permission.SEND_SMS
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // The pair must be stored before launch because the launcher's callback receives nothing
        // but the grant result.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(android.Manifest.permission.SEND_SMS)
    }
}

/**
 * Sends one plain text SMS and reports the outcome with a Toast. Any exception thrown by the
 * platform call is caught here and shown with its message.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // The null service center means the default one is used. The null sent and delivery
        // intents mean no status comes back, so the success Toast only confirms that the message
        // was handed to SmsManager.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(
            ctx,
            "خطا در ارسال پیامک: ${e.message}",
            Toast.LENGTH_LONG
        ).show()
    }
}

/**
 * Returns null when the selected id is missing, the device list is missing, the JSON fails to
 * parse, or no device matches.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val sel = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // A TypeToken subclass keeps the List<Device> element type at runtime, so Gson builds Device
    // objects rather than generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    val devices: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }
    // Takes the first device whose imei equals the stored selection. For example, if the selection
    // is "A" and the list holds a device with imei "A", that device's sim_card is returned. A
    // matched device with a null sim_card also yields null.
    return devices.find { it.imei == sel }?.sim_card
}


/**
 * Renders the full screen inside the app theme with a fresh NavController, so the back button has
 * no earlier destination to return to.
 */
@Preview(showBackground = true, showSystemUi = false)
@Composable
fun EraseMemoryScreenPreview() {
    QuarivoAppTheme {
        EraseMemoryScreen(navController = rememberNavController())
    }
}

/**
 * Renders the same screen with the preview's default system UI setting.
 */
@Preview(showBackground = true)
@Composable
fun EraseMemoryScreenSmallPreview() {
    QuarivoAppTheme {
        EraseMemoryScreen(navController = rememberNavController())
    }
}
