/*
 * Shows a right-to-left warning screen listing what a tracker factory reset clears, and sends the
 * text command "Reset.gps" by SMS to the selected device when the reset button is pressed. The
 * recipient number comes from shared preferences. The stored selected IMEI is matched against a
 * Gson-encoded device list, and the matching device's sim_card is used. If SEND_SMS is already
 * granted the message goes out at once. Otherwise the recipient and command are parked in Compose
 * state, the permission dialog is launched, and the launcher callback sends them once the grant
 * arrives.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.telephony.SmsManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device
import com.quarivo.g10.vazirmatnBold
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * Builds the whole screen. The parked SMS state and the permission launcher that consumes it both
 * live here, because the button's helper call can only hand them over through a callback and the
 * launcher reference.
 */
@Composable
fun TrackerResetScreen(navController: NavHostController) {
    val context = LocalContext.current

    // برای وضعیت مجوز SEND_SMS
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // The callback runs when the system permission dialog closes. On a grant it sends the parked
    // recipient and message, but only if both are non-null; otherwise nothing is sent and nothing
    // is shown. On a denial it shows a Toast and leaves the parked values untouched, and the next
    // button press overwrites them.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted && pendingRecipient != null && pendingMessage != null) {
            // The non-null assertions rest on the checks in the condition above. Clearing both
            // values afterwards marks the parked command as consumed.
            sendSms(context, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!isGranted) {
            Toast.makeText(context, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    // Forces right-to-left layout for everything below, whatever the device locale. Start and End
    // therefore resolve mirrored: Start is the right edge and End is the left edge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // اپبار
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(MaterialTheme.colorScheme.surface)
                    .border(BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant)),
                contentAlignment = Alignment.TopStart
            ) {
                // Under the RTL direction, CenterEnd places the back button at the left edge of
                // the 56dp bar. Pressing it pops this screen off the navigation back stack without
                // sending anything.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.KeyboardArrowRight,
                        contentDescription = "بازگشت",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                // The title is aligned to the Box centre on its own, so it stays in the middle of
                // the bar whatever width the back button takes.
                Text(
                    text = "بازنشانی ردیاب",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = vazirmatnMedium
                )
            }

            // The warning content column fills the rest of the screen. Each Text below sets
            // fillMaxWidth, so its Center or Justify alignment works across the full padded width
            // instead of just the text's own width.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "هشدار مهم!",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.headlineSmall.copy(
                        color = MaterialTheme.colorScheme.error,
                        fontFamily = vazirmatnBold,
                        textAlign = TextAlign.Center
                    )
                )
                Spacer(Modifier.height(16.dp))

                Text(
                    text = "با اجرای این دستور، ردیاب G10 به تنظیمات اولیه و پیش ‌فرض کارخانه بازمی‌گردد.",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    )
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "این اقدام منجر به تغییرات زیر خواهد شد:",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    )
                )
                Spacer(Modifier.height(16.dp))
                // The three bullet points are joined with newline characters into one string, so
                // they render as a single Text block that shares one style.
                Text(
                    text = "• شماره تلفن مدیر (Admin) از حافظه دستگاه ردیاب پاک می شود (بنابراین دستگاه تا زمان معرفی مجدد شماره مدیر قابل استفاده نخواهد بود).\n" +
                            "• شماره تلفن کاربر (User) از حافظه دستگاه ردیاب پاک می شود.\n" +
                            "• تمام تنظیمات و آپشن های دستگاه ردیاب به مقدار پیش فرض کارخانه باز می گردد.",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    )
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "توجه: لطفاً پیش از ادامه، از پیامدهای این عملیات آگاه باشید.",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.error,
                        fontFamily = vazirmatnBold,
                        textAlign = TextAlign.Justify
                    )
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "برای کسب اطلاعات بیشتر، به دفترچه راهنمای ردیاب G10 مراجعه کنید:",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    )
                )
                Spacer(Modifier.height(8.dp))
                // The manual address is rendered only as primary-coloured text; it has no click
                // handler, so tapping it opens nothing.
                Text(
                    text = "https://vendor.example/download/G10_manual.pdf",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.primary,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    )
                )

                // The larger 40dp gap sets the destructive reset button apart from the explanatory
                // text above it.
                Spacer(Modifier.height(40.dp))

                // دکمه بازنشانی
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The button column takes 90% of the width left inside the Box after its 8dp
                    // side padding, and the Box centres it. For example, a 340dp-wide inner area
                    // gives a 306dp button.
                    Column(
                        modifier = Modifier.fillMaxWidth(0.9f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        // A press sends the fixed command "Reset.gps". The trailing lambda is the
                        // only way the helper can write the screen's state, so it stores the
                        // recipient and message for the permission callback to use later.
                        Button(
                            onClick = {
                                sendSmsCommandWithPermission(
                                    context,
                                    "Reset.gps",
                                    smsPermissionLauncher,
                                    pendingRecipient,
                                    pendingMessage
                                ) { recipient, message ->
                                    pendingRecipient = recipient
                                    // These assignments go through the remembered state delegates,
                                    // so the launcher callback reads the new values when it fires
                                    // after the dialog.
                                    pendingMessage = message
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp),
                            shape = MaterialTheme.shapes.medium,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer,
                                contentColor = MaterialTheme.colorScheme.onErrorContainer
                            ),
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.error)
                        ) {
                            // The icon, a 10dp spacer and the label are laid out in a row as the
                            // button's content. They share the onErrorContainer colour, matching
                            // the error-toned container and border.
                            Icon(
                                imageVector = Icons.Filled.Warning,
                                contentDescription = "هشدار",
                                tint = MaterialTheme.colorScheme.onErrorContainer
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                text = "بازنشانی ردیاب",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = MaterialTheme.colorScheme.onErrorContainer,
                                    fontFamily = vazirmatnMedium,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

// --- توابع کمکی ---
private fun sendSmsCommandWithPermission(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // The recipient is resolved before any permission check. When no number is found, the function
    // shows a Toast and returns, so nothing is parked and no dialog is requested.
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    // بررسی مجوز SEND_SMS
    val hasPermission = ContextCompat.checkSelfPermission(
        ctx,
        Manifest.permission.SEND_SMS
    ) == PackageManager.PERMISSION_GRANTED

    // With the permission already held, the SMS is sent right away and the pending state is left
    // unchanged.
    if (hasPermission) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // ذخیره وضعیت برای پیگیری بعد از برگشت
        setPending(mobileNumber, command)
        // setPending runs first, so the state already holds the recipient and command when the
        // launcher's result callback fires.
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns the SIM number of the currently selected device, or null when it cannot be resolved.
 * Null results from a missing key, unparsable JSON, no IMEI match, or a device whose sim_card is
 * null.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs: SharedPreferences = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // Each missing preference key ends the lookup early with null. The caller then shows its
    // "number not found" Toast.
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The TypeToken keeps the generic List<Device> type at runtime, so Gson builds Device objects
    // instead of generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // Any parse failure returns null from the whole function instead of throwing into the button
    // click.
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (_: Exception) {
        return null
    }
    // For example, with a selected IMEI of "A1" and list entries whose imei values are "B2" and
    // "A1", the second entry's sim_card is returned. If several entries share the IMEI, the first
    // one wins.
    val device = list.firstOrNull { it.imei == selectedImei }
    return device?.sim_card
}

/**
 * Sends one text message and reports the result only through a Toast; callers get no return value
 * to act on.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        // SmsManager.getDefault sends through the default SMS subscription, so on multi-SIM phones
        // the sending line is the system's choice.
        val smsManager = SmsManager.getDefault()
        // Passing null for the service centre uses the default one. Passing null for both
        // PendingIntents means no sent or delivery report comes back. The success Toast therefore
        // only means the platform accepted the message, not that the tracker received it.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
