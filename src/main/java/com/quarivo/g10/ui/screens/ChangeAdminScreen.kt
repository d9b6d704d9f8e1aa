/*
 * Shows a screen for setting a device's admin phone number and sends that number to the selected
 * device as a text message. ChangeAdminScreen draws the header, an instruction card and a form,
 * and keeps the typed number in state. Pressing the button calls sendChangeAdminCommand, which
 * checks and reformats the number, looks up the device's SIM number through getSelectedMobile, and
 * then either sends at once through sendSms or asks for SEND_SMS permission first. While
 * permission is being asked, the recipient and message wait in two state fields, and the launcher
 * callback sends them once permission is granted.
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
import com.quarivo.g10.util.Validators
import com.quarivo.g10.vazirmatnMedium

/**
 * Builds the whole screen; the back arrow pops the navigation stack, and the button hands the
 * current input to sendChangeAdminCommand.
 */
@Composable
fun ChangeAdminScreen(navController: NavHostController) {
    val ctx = LocalContext.current

    // The MutableState object itself, not its value, is passed to ChangeAdminInputContent, so the
    // input composable can write the number that the button later reads through
    // adminNumberInput.value.
    val adminNumberInput = remember { mutableStateOf("") }

    // Every colour and gradient below is picked once per composition from the system dark-theme
    // setting.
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

    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // SMS Permission flow state
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // This field and pendingRecipient hold the SMS that waits for the permission result; they are
    // filled by the setPending callback before the permission dialog opens.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // Reads the pending values when the result arrives, not when the launcher is created, so it
    // sends whatever sendChangeAdminCommand stored just before it called launch.
    val smsPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val recipient = pendingRecipient
        val message = pendingMessage
        // If permission is granted but nothing is pending, nothing happens.
        if (granted && recipient != null && message != null) {
            sendSms(ctx, recipient, message)
            // Clearing both fields after a send stops a later grant from sending the same command
            // again.
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            // Only a refusal shows this toast.
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    // Main layout
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The header is forced left-to-right, so CenterStart puts the back button on the left
            // and the title stays centred whatever the app's layout direction is.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Pops the back stack and does nothing else, so any typed number is discarded.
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
                // The title is centred over the whole bar, not in the space after the button.
                Text(
                    text = "تعیین شماره مدیر",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Content area
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Main column layout
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Upper helper card (≈64% of height)
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // Fills the card, so helperCardColor covers the card's transparent container.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Right-to-left here places the instruction text in reading order for the
                        // Persian strings.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            ChangeAdminInstructionsContent(textColor)
                        }
                    }
                }

                // Fixed gap (~3%)
                Spacer(modifier = Modifier.weight(0.03f))

                // Bottom form region (≈30%, aligned right)
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // The four weights in the parent column add up to 1.00. For example, with
                    // 640dp of height, the 64dp header and 24dp of padding leave 552dp, so this
                    // region gets 0.30 × 552 ≈ 165.6dp. Its three weight-1 children share what is
                    // left after two 12dp gaps, about 47.2dp each.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Form fields (LTR for phone numbers)
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            // Forces left-to-right for the phone-number field inside the
                            // right-to-left form.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // ChangeAdminInputContent returns a composable function, and the
                                // trailing parentheses call it straight away.
                                ChangeAdminInputContent(textColor, isDark, surfaceColor, secondaryTextColor, adminNumberInput)()
                            }
                        }
                        
                        // Button
                        ChangeAdminActionButton(
                            text = "ارسال دستور",
                            onClick = {
                                sendChangeAdminCommand(ctx, adminNumberInput.value, smsPermissionLauncher, pendingRecipient, pendingMessage) { recipient, message ->
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )
                        
                        // Bottom padding
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                // Final gap
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * A card used as a button. The caller's modifier, here a weight, comes first, and width, shadow
 * and clipping are added after it.
 */
@Composable
fun ChangeAdminActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // Elevation is set to zero so that the shape's shadow modifier is the only shadow drawn.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The clickable box fills the card, so the whole card area responds to a tap.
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

/**
 * Runs the send flow in order: validate, reformat, build the command, find the recipient, then
 * send or ask for permission. Any failed step shows a toast and returns before anything is sent.
 * The setPending callback is the only way this function writes screen state.
 */
private fun sendChangeAdminCommand(
    ctx: Context,
    adminNumberInput: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Validate admin number
    val adminNumber = Validators.convertPersianToEnglish(adminNumberInput)
    // The check runs on the converted string, so digits typed in another script go through
    // Validators.convertPersianToEnglish before validation.
    if (!Validators.validateMobile(adminNumber)) {
        Toast.makeText(ctx, "لطفا یک شماره تلفن معتبر وارد کنید.", Toast.LENGTH_LONG).show()
        return
    }

    // Format to international format if it's a local number
    var formattedNumber = adminNumber
    // Example: "09123456789" has 11 characters and starts with "09", so it becomes "+98" +
    // "9123456789" = "+989123456789". Numbers that are already in another form are left unchanged.
    // The command then reads "Admin+989123456789.+989123456789".
    if (formattedNumber.length == 11 && formattedNumber.startsWith("09")) {
        formattedNumber = "+98" + formattedNumber.substring(1)
    }

    // Create command
    val commandBody = "Admin$formattedNumber.$formattedNumber"

    // Get mobile number from selected device
    val mobileNumber = getSelectedMobile(ctx)
    // With no selected device or no SIM number stored, there is nowhere to send the command, so it
    // stops here.
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // Check SMS permission and send
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        // Sends at once with no callback to the launcher, so the pending fields are left
        // untouched.
        sendSms(ctx, mobileNumber, commandBody)
    } else {
        // The pending values must be stored before launch, because the launcher's result callback
        // reads them.
        setPending(mobileNumber, commandBody)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns null if either preference key is missing, if the stored list fails to parse, or if no
 * device's imei matches the selected one.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    
    // The anonymous TypeToken subclass keeps the generic List<Device> type, so Gson can build
    // Device objects.
    val type = object : TypeToken<List<Device>>() {}.type
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        // A parse failure is treated like a missing device, and the caller then shows the
        // device-not-found toast.
        return null
    }
    
    // With duplicate IMEIs, the first match in the stored list wins.
    val device = list.firstOrNull { it.imei == selectedImei }
    return device?.sim_card
}

/**
 * SmsManager.getDefault is deprecated on newer API levels, and this annotation silences that
 * warning.
 */
@Suppress("DEPRECATION")
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // Sent and delivery intents are null, so the success toast only means the call returned
        // without throwing; it does not confirm delivery.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception from getting the manager or sending is shown to the user with its message
        // and is not rethrown.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Renders the screen at 360×640dp with a navigation controller that is not connected to any real
 * navigation graph.
 */
@Preview(name = "ChangeAdminScreen", widthDp = 360, heightDp = 640)
@Composable
fun ChangeAdminScreenPreview() {
    QuarivoAppTheme {
        ChangeAdminScreen(rememberNavController())
    }
}

/**
 * The smaller 280×500dp frame checks that the weighted layout still fits in less height.
 */
@Preview(name = "ChangeAdminScreen Small", widthDp = 280, heightDp = 500)
@Composable
fun ChangeAdminScreenSmallPreview() {
    QuarivoAppTheme {
        ChangeAdminScreen(rememberNavController())
    }
}
