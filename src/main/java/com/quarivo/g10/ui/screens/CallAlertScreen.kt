/*
 * Renders a screen whose two buttons send the SMS commands "Call.on" and "Call.off" to the SIM
 * number of the device stored as selected in shared preferences. A click runs sendSmsCommand,
 * which looks up the number through getSelectedMobile. If SEND_SMS is already granted, it sends at
 * once through sendSms. Otherwise it stores the recipient and command in the screen's pending
 * state before launching the permission request, and the launcher callback sends that pending pair
 * once the permission is granted. Toasts report every outcome: missing number, denial, success or
 * failure.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.res.painterResource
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
import com.quarivo.g10.R
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

@Composable
fun CallAlertScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    // One system dark-mode check picks every gradient and colour below, so the screen follows the
    // system setting rather than the app theme.
    val isDark = isSystemInDarkTheme()

    // --- Gradients ---
    val primaryGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))

    val backgroundGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))

    // --- Colors ---
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val secondaryCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val textColor2 = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)

    // --- SMS permission launcher state ---
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Holds the recipient and command while the permission dialog is showing, because the launcher
    // callback runs later and has no other access to them; remember keeps them across
    // recompositions.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // On grant, the pending pair is sent and then cleared, so a later grant cannot resend an old
    // command. On denial, only a toast is shown and the pair stays until the next request
    // overwrites it.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && pendingRecipient != null && pendingMessage != null) {
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!granted) {
            // A grant with no pending values does nothing at all, not even a toast.
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }


    // --- MAIN CONTENT (outside Card padding) ---
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundGradient),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // --- TopAppBar ---
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The top bar is forced to LTR, so the back arrow stays at the left edge while the
            // title sits centred.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // The explicit () -> Unit type drops the Boolean that popBackStack returns, and
                // keying remember on navController rebuilds the lambda only when the controller
                // changes.
                val onBack: () -> Unit = remember(navController) { {  navController.popBackStack() } }
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        modifier = Modifier.size(32.dp),
                        painter = painterResource(id = R.drawable.ic_arrow_back_vector),
                        contentDescription = "Back",
                        tint = Color.White
                    )
                }
                Text(
                    "هشدار از طریق تماس تلفنی",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // --- Content area: helper card and buttons with height weights ---
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp), // outer padding for the content area
            contentAlignment = Alignment.TopStart
        ) {
            // The weights 0.64 + 0.03 + 0.30 + 0.03 add up to 1. On the 540dp preview that leaves
            // 540 - 64 - 24 = 452dp, so the helper card gets about 289dp and the button column
            // about 136dp.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // --- Helper card: height weight 0.64, width fill (shadow, has helper text inside) ---
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f), // 64% of the available height
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                    border = null
                ) {
                    // The background is drawn before clip, so the clip does not round this fill;
                    // the corners come from the enclosing Card shape.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The helper message is laid out right-to-left, so its start-aligned
                        // content begins at the right edge.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            CallAlertMessage(textColor)
                        }
                    }
                }
                // Spacer between cards
                Spacer(modifier = Modifier.weight(0.03f)) // add a little gap

                // --- Buttons: width fill, height weight 0.30 ---
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Two 12dp gaps come off this column first. Its three weight-1 children then
                    // split the rest, for example (136 - 24) / 3 ≈ 37dp each on the small preview.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f), // 30% height
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // sendSmsCommand cannot assign this composable's state directly, so it
                        // hands the recipient and command back through this setter lambda.
                        val onEnable: () -> Unit = remember(ctx, smsPermissionLauncher) {
                            {
                                sendSmsCommand(ctx, "Call.on", smsPermissionLauncher, pendingRecipient, pendingMessage) { recip, msg ->
                                    pendingRecipient = recip
                                    pendingMessage = msg
                                }
                            }
                        }
                        // Both buttons share weight 1 with the trailing spacer, so each gets the
                        // same height.
                        CallAlertActionButton( "«فعال کردن هشدار با تماس»", onEnable, modifier = Modifier.weight(1f), isDark = isDark, accentColor = accentColor)

                        val onDisable: () -> Unit = remember(ctx, smsPermissionLauncher) {
                            {
                                sendSmsCommand(ctx, "Call.off", smsPermissionLauncher, pendingRecipient, pendingMessage) { recip, msg ->
                                    pendingRecipient = recip
                                    pendingMessage = msg
                                }
                            }
                        }
                        CallAlertActionButton("«غیر فعال کردن هشدار با تماس»", onDisable, modifier = Modifier.weight(1f), isDark = isDark, accentColor = accentColor)
                        // Takes the third equal share, leaving the lower third of the column
                        // empty.
                        Spacer(modifier = Modifier.weight(1f)) // keeps the last third of the area empty
                    }
                }
                // Spacer at end for safe margin
                Spacer(modifier = Modifier.weight(0.03f)) // minor padding below
            }
        }
    }
}

/**
 * Draws one full-width rounded button filled with accentColor that calls onClick when tapped; its
 * height comes entirely from the caller's modifier.
 */
@Composable
fun CallAlertActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // The shadow comes from the modifier, while the card's own elevation is 0, so only one shadow
    // is drawn around the 12dp corners.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = null
    ) {
        // The clickable Box fills the card, so a tap anywhere on its surface triggers onClick.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // maxLines = 2 with a 16sp line height keeps longer labels to two lines inside the
            // weighted height.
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
 * Sends one command to the selected device, either directly or after a permission request. It
 * expects the caller to read the pending state back in the launcher callback.
 */
private fun sendSmsCommand(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit

    ) {
    // 1. Get recipient (sim_card)
    val mobile = getSelectedMobile(ctx)
    // mobile is null when no device is selected, no list is stored, the list fails to parse, or no
    // entry matches the selected IMEI; in each case nothing is sent.
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // 2. Check/Request SMS permission
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS)
        == PackageManager.PERMISSION_GRANTED
    ) {
        // With permission already held, the SMS goes out now and no pending state is written.
        sendSms(ctx, mobile, command)
    } else {
        // Request permission and save state
        setPending(mobile, command)
        // setPending has to run before launch so the result callback finds both values set.
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

// Helper function to get sim_card from selected device

private fun getSelectedMobile(ctx: Context): String? {

    // Both keys are read from the same private preferences file, and a missing key in either ends
    // the lookup with null.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)

    // The selected entry is identified by its IMEI string, which is matched against the stored
    // list below.
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null

    // The device list is stored as one JSON array string.
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null


    // The anonymous TypeToken subclass keeps the List<Device> type information at runtime, so Gson
    // builds Device objects rather than generic maps.
    val type = object : TypeToken<List<Device>>() {}.type

    val deviceList: List<Device> = try {

        // Malformed JSON throws here and is turned into a null result instead of crashing the
        // click.
        Gson().fromJson(listJson, type)

    } catch (e: Exception) {

        return null

    }

    // If several devices share the IMEI, the first one in the list wins.
    val device = deviceList.find { it.imei == selectedImei }

    return device?.sim_card }

// Main SMS sender with Toast
private fun sendSms(ctx: Context, recipient: String, message: String) {
    // Any exception from SmsManager is caught and its message shown, so a failed send never
    // crashes the screen.
    try {
        val smsManager = SmsManager.getDefault()
        // The sent and delivery intents are null, so the success toast only means the message was
        // handed to SmsManager, not that it was delivered.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Renders the screen at 360x640 so the weighted layout can be checked on a typical phone size.
 */
@Preview(
    showBackground = true,
    name = "Call Alert Panel Big",
    widthDp = 360,
    heightDp = 640,
    showSystemUi = true
)
@Composable
fun CallAlertScreenPreview() {
    QuarivoAppTheme {
        // A fresh nav controller is enough for the preview because only the back button uses it.
        CallAlertScreen(navController = rememberNavController())
    }
}


/**
 * A 280x540 preview checks that the weighted card and buttons still fit on a small screen.
 */
@Preview(
    showBackground = true,
    name = "Call Alert Panel Small",
    widthDp = 280,
    heightDp = 540,
    showSystemUi = true
)
@Composable
fun CallAlertScreenSmallPreview() {
    QuarivoAppTheme {
        CallAlertScreen(navController = rememberNavController())
    }
}
