/*
 * Lets the user switch a device's arm-reminder setting on or off by sending a fixed SMS command to
 * that device's SIM number. Each button calls sendSmsCommandWithPermission. It looks the number up
 * through getSelectedMobile, then either sends at once through sendSms or stores the number and
 * text in the screen's pending state and asks for SEND_SMS. The permission launcher's callback
 * later sends the stored command and clears it.
 */
package com.quarivo.g10.ui.screens

import android.content.pm.PackageManager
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

@Composable
fun ArmReminderScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    // Every color below follows the system dark-mode setting rather than a theme value, so each
    // pair is picked by isDark on each composition.
    val isDark = isSystemInDarkTheme()
    val primaryGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    val backgroundBrush = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val inputCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Command waiting for the SMS permission result
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // The permission answer arrives asynchronously, so the command is read back from the pending
    // state here. Sending happens only when permission is granted and both pending values are set,
    // and both are cleared after the send. On denial only a toast is shown and the pending values
    // stay, to be overwritten by the next button tap before the next request.
    val smsPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted && pendingRecipient != null && pendingMessage != null) {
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
        // The top bar is forced left-to-right so the back button stays at the left edge, while the
        // body below switches to right-to-left for its Persian text.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
                Text(
                    text = "هشدار یاد آوری دزدگیر",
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
                .padding(12.dp)
        ) {
            // Weights 0.64, 0.03, 0.3 and 0.03 sum to 1. For a 712 dp column (800 dp minus the 64
            // dp bar and 24 dp padding) the card gets about 456 dp, the buttons 214 dp and each
            // spacer 21 dp.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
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
                            .padding(16.dp)
                    ) {
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            // The helper content receives only the dark or light text color chosen
                            // above, and is laid out right-to-left by the enclosing provider.
                            ArmReminderScreenContent(textColor)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Both buttons and the trailing spacer have weight 1, so after the two 12 dp
                    // gaps each takes a third of the rest. With 214 dp that is (214 − 24) / 3 ≈ 63
                    // dp per button.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The lambda passed as setPending writes into this screen's state, which
                        // is where the launcher callback looks for the command.
                        ArmReminderActionButton(
                            text = "فعال سازی هشدار یادآوری",
                            onClick = {
                                sendSmsCommandWithPermission(
                                    ctx,
                                    "Config4.on",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )

                        ArmReminderActionButton(
                            text = "غیرفعال سازی هشدار یادآوری",
                            onClick = {
                                sendSmsCommandWithPermission(
                                    ctx,
                                    "Config4.off",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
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
 * Draws one full-width button as a colored card. The shadow modifier runs before clip with clip =
 * false, so the 6 dp shadow falls outside the rounded shape, and the card's own elevation is 0 so
 * no second shadow appears. The inner Box fills the card, so a tap anywhere reaches onClick, and
 * the label wraps to at most two lines.
 */
@Composable
fun ArmReminderActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, isDark: Boolean, accentColor: Color) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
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
 * If no number is found, a toast is shown and neither the pending state nor the permission dialog
 * is touched. With SEND_SMS already granted the SMS goes out at once. Otherwise setPending must
 * store the number and command before launch, because the launcher callback reads them back once
 * the user answers.
 */
private fun sendSmsCommandWithPermission(
    ctx: android.content.Context,
    command: String,
    smsPermissionLauncher: androidx.activity.result.ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobileNumber, command)
    } else {
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(android.Manifest.permission.SEND_SMS)
    }
}

/**
 * Needs both the selected IMEI and the stored JSON device list. It returns null if either key is
 * missing, the JSON fails to parse, or no device's imei matches. If several devices match, find
 * returns the first one's sim_card.
 */
private fun getSelectedMobile(ctx: android.content.Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", android.content.Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the List<Device> element type at runtime, so Gson
    // builds Device objects.
    val type = object : com.google.gson.reflect.TypeToken<List<Device>>() {}.type
    val list: List<Device> = try {
        com.google.gson.Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        // A parse failure is treated like a missing number, so the caller shows its not-found
        // toast.
        return null
    }
    return list.find { it.imei == selectedImei }?.sim_card
}

private fun sendSms(ctx: android.content.Context, recipient: String, message: String) {
    // No service center and no sent or delivery intents are passed, so the short toast only means
    // the text was handed to the system. Any exception, such as a SecurityException without
    // SEND_SMS, is caught and its message shown in a long toast.
    try {
        val smsManager = android.telephony.SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Renders the screen on a 360 × 800 dp canvas with a NavController created just for the preview.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 800)
@Composable
fun ArmReminderScreenPreview() {
    QuarivoAppTheme {
        ArmReminderScreen(navController = rememberNavController())
    }
}

/**
 * The same screen on a 280 × 500 dp canvas, showing how the weighted card and two-line button
 * labels fit a small display.
 */
@Preview(showBackground = true, widthDp = 280, heightDp = 500)
@Composable
fun ArmReminderScreenSmallPreview() {
    QuarivoAppTheme {
        ArmReminderScreen(navController = rememberNavController())
    }
}
