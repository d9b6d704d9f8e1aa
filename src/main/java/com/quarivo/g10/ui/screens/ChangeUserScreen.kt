/*
 * Renders a screen where a user number is typed in and sent to the selected device as an SMS
 * command. The screen has a header with a back button, a help card, the input field and a send
 * button. Pressing the button runs sendChangeUserCommand, which validates and normalises the
 * number and builds the command. It then looks up the SIM number of the device whose IMEI is
 * stored as selected in shared preferences, and sends through sendSms. When SEND_SMS is not yet
 * granted, the recipient and message are parked in composable state, and the permission launcher's
 * callback sends them once the grant arrives.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowLeft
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
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.util.Validators

// ==================== ChangeUserScreen ====================

@Composable
fun ChangeUserScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Kept as a MutableState holder rather than a delegated var, so the holder itself is passed to
    // ChangeUserScreenInputField and the button reads its current value only at click time.
    val userNumberInput = remember { mutableStateOf("") }
    
    // Theme colors
    val isDark = isSystemInDarkTheme()
    // Every colour below is picked from isSystemInDarkTheme on each composition, so a system theme
    // change recomposes the screen with the other palette.
    val headerGradient = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }
    val backgroundGradient = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    val cardBackgroundColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val textSecondaryColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    
    // SMS permission launcher
    var pendingSmsRecipient by remember { mutableStateOf<String?>(null) }
    // The pending recipient and message survive recomposition through remember. They are set only
    // on the permission-request path and read by the launcher callback below.
    var pendingSmsMessage by remember { mutableStateOf<String?>(null) }
    
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            if (isGranted && pendingSmsRecipient != null && pendingSmsMessage != null) {
                // A deferred send needs both pending values to be non-null. A grant with nothing
                // pending sends nothing, and the null checks on the line above back the non-null
                // assertions.
                sendSms(context, pendingSmsRecipient!!, pendingSmsMessage!!)
                // Clearing after sending keeps a later grant result from resending the same
                // command.
                pendingSmsRecipient = null
                pendingSmsMessage = null
            } else if (!isGranted) {
                // A denial shows a long toast and leaves the pending values as they are.
                Toast.makeText(context, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }
    )
    
    // The body splits into a fixed 64dp header and a content area that fills the remaining height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundGradient)
    ) {
        // ==================== HEADER ====================
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The header is forced left-to-right, so the back arrow sits at the left edge and the
            // title stays centred whatever the surrounding layout direction.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(headerGradient)
            ) {
                // Popping the back stack returns to whichever destination opened this screen.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.KeyboardArrowLeft,
                        contentDescription = "بازگشت",
                        tint = Color.White,
                        modifier = Modifier.size(40.dp)
                    )
                }
                Text(
                    text = "تعیین شماره کاربر",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }
        
        // Main content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp)
        ) {
            // Content column
            Column(
                modifier = Modifier.fillMaxSize()
            ) {

                /* ---------- CARD (Description stays RTL) ---------- */
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f)
                ) {

                    /* background fills the whole card */
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Column(
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier.fillMaxSize()
                            ) {
                                // The example number has the 11-digit 09 form that
                                // sendChangeUserCommand rewrites into +98 form before sending.
                                Text(
                                    text = "جایگزین کردن شماره کاربر انجام میشود. شماره کاربر یک شماره موبایل همراه با ۹ رقم دیگر است که شناسه کاربر در ردیاب میباشد." +
                                            "\nکد بالا را لغو کنید و شماره کاربر را وارد نماید." +
                                            "\nمثال: 09120000000",
                                    fontSize = 14.sp,
                                    lineHeight = 24.sp,
                                    fontFamily = vazirmatnMedium,
                                    color = textColor,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                }

                // The vertical weights in this column add up to 1: 0.64 for the help card, 0.03
                // for a gap, 0.30 for the input area and 0.03 for the bottom gap. The layout
                // therefore scales with screen height instead of relying on fixed sizes.
                Spacer(modifier = Modifier.weight(0.03f))

                /* ---------- INPUT AREA (RTL for Persian) ---------- */
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {

                        // The field, the button and the trailing spacer each take weight 1, so
                        // each gets a third of the input area's height after the two 12dp gaps.
                        Box(modifier = Modifier
                            .weight(1f), contentAlignment = Alignment.Center) {
                            /* USER NUMBER INPUT */
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // This is wrapped back in left-to-right so digits typed into the
                                // field keep their natural order inside the right-to-left column.
                                ChangeUserScreenInputField(
                                    textColor,
                                    isDark,
                                    surfaceColor,
                                    textSecondaryColor,
                                    userNumberInput
                                )
                            }
                        }

                        /* ACTION BUTTON */
                        ChangeUserActionButton(
                            text = "ارسال دستور",
                            onClick = {
                                sendChangeUserCommand(
                                    context,
                                    userNumberInput.value,
                                    smsPermissionLauncher,
                                    pendingSmsRecipient,
                                    pendingSmsMessage,
                                    { recipient, message ->
                                        pendingSmsRecipient = recipient
                                        // This callback is the only way sendChangeUserCommand can
                                        // write the screen's pending state, because the pending
                                        // values it receives are read-only parameters.
                                        pendingSmsMessage = message
                                    }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )

                        Spacer(Modifier.weight(1f))
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Draws a full-width, accent-coloured card that acts as a button. The inner box fills the card and
 * is clickable, so a tap anywhere on the card runs onClick. Card elevation is zero, and a 6dp
 * shadow is drawn through the modifier instead, clipped to the same 12dp corners.
 */
@Composable
fun ChangeUserActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // maxLines = 1 keeps the label on a single line when the button's weighted height is
            // small, as in the short landscape preview.
            Text(
                text = text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                color = Color.White,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}


/**
 * Sends the USER command SMS
 * Format: User[PHONE].[PHONE]
 */
private fun sendChangeUserCommand(
    context: Context,
    userNumberInput: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingSmsRecipient: String?,
    pendingSmsMessage: String?,
    setPendingSms: (recipient: String, message: String) -> Unit
) {
    // Validate the entered mobile number
    val userNumber = Validators.convertPersianToEnglish(userNumberInput)
    
    // Validation runs on the converted string, so the check and every later step work on the same
    // value.
    if (!Validators.validateMobile(userNumber)) {
        Toast.makeText(context, "لطفا یک شماره تلفن معتبر وارد کنید.", Toast.LENGTH_LONG).show()
        // An invalid number stops here, before any preference lookup or permission request.
        return
    }
    
    // Convert local format (09xxxxxxxxx) to international format (+989xxxxxxxxx)
    val internationalUserNumber = if (userNumber.length == 11 && userNumber.startsWith("09")) {
        "+98${userNumber.substring(1)}"
    } else {
        // Any other valid form passes through unchanged. For example, 09121234567 becomes
        // +989121234567, and the command becomes User+989121234567.+989121234567.
        userNumber
    }
    
    // Build USER command: User[PHONE].[PHONE]
    val userCommand = "User$internationalUserNumber.$internationalUserNumber"
    
    // Get SIM number for sending SMS
    val simNumber = getSelectedMobile(context)
    
    // Without a selected device SIM number there is no recipient. The command is dropped with a
    // toast and no permission is requested.
    if (simNumber == null) {
        Toast.makeText(context, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    
    // Check SMS permission and send
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        // With permission already granted, the SMS goes out at once and the pending state is left
        // untouched.
        sendSms(context, simNumber, userCommand)
    } else {
        // Store pending data and request permission
        setPendingSms(simNumber, userCommand)
        // Order matters here: the pending pair is stored before launching, so the launcher
        // callback finds it when the result arrives.
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Resolves the SMS recipient. It reads the selected IMEI and the JSON device list from the private
 * quarivo_prefs file, then returns the sim_card of the first Device whose imei matches. It returns
 * null when either key is missing, when the JSON fails to parse, or when no device matches.
 */
private fun getSelectedMobile(context: Context): String? {
    val prefs = context.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val json = prefs.getString("QUARIVO_LIST", null) ?: return null
    
    // The anonymous TypeToken subclass keeps the generic List<Device> type at runtime, so Gson
    // builds Device objects rather than untyped maps.
    val type = object : TypeToken<List<Device>>() {}.type
    val devices: List<Device> = try {
        Gson().fromJson(json, type)
    } catch (e: Exception) {
        // The return inside catch exits getSelectedMobile itself, so a malformed list is handled
        // the same way as having no selection.
        return null
    }
    return devices.firstOrNull { it.imei == selectedImei }?.sim_card
}

private fun sendSms(context: Context, recipient: String, message: String) {
    try {
        // SmsManager.getDefault is deprecated on newer API levels; the annotation only silences
        // that warning.
        @Suppress("DEPRECATION")
        val smsManager = SmsManager.getDefault()
        // No sent or delivery intents are passed. The success toast after this call only means
        // sendTextMessage returned without throwing, not that the message was delivered.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(context, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception, including a SecurityException when the permission is missing, is shown to
        // the user with its message instead of being propagated.
        Toast.makeText(context, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

@Preview(showBackground = true)
@Composable
fun ChangeUserScreenPreview() {
    // Both previews wrap the screen in QuarivoAppTheme and give it a fresh NavController, so the
    // back button has no earlier destination to return to.
    QuarivoAppTheme {
        ChangeUserScreen(navController = rememberNavController())
    }
}

/**
 * A short 131dp landscape device checks that the weighted layout still fits when height is scarce.
 */
@Preview(showBackground = true, device = "spec:width=411dp,height=131dp,dpi=420,isRound=false,chinSize=0dp,orientation=landscape")
@Composable
fun ChangeUserScreenSmallPreview() {
    QuarivoAppTheme {
        ChangeUserScreen(navController = rememberNavController())
    }
}
