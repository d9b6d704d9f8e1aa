/*
 * Shows a right-to-left warning page about a factory reset of an alarm unit. A button on the page
 * sends a fixed reset command as an SMS to the SIM number of the device currently selected in
 * shared preferences. The composable holds the recipient and message in state, so that when the
 * SEND_SMS permission must be requested first, the launcher's result callback can still send them
 * once the user grants it. The button handler looks up the number, then either sends at once or
 * stores the pending values and launches the permission request. Both paths end in sendSms, which
 * reports the outcome with a toast.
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import com.quarivo.g10.vazirmatnBold
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular
import com.quarivo.g10.model.Device

/**
 * Takes the navigation controller only to pop back. Device data is not read during composition; it
 * is read from shared preferences each time the button is pressed.
 */
@Composable
fun AlarmResetScreen(navController: NavHostController) {
    val ctx = LocalContext.current

    // Holds the recipient and command that are waiting for the permission result. The launcher
    // callback receives only a boolean, so these values carry what to send. They are held with
    // remember, so they last only as long as this composition.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }
    // Registered once for this composition. Launching it shows the system SEND_SMS prompt and
    // calls the lambda with the user's answer.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        val recipient = pendingRecipient
        val message = pendingMessage

        // Sends only when permission is granted and both pending values exist, then clears them so
        // a later grant cannot resend the same command. If permission is granted but nothing is
        // pending, nothing is sent and no toast appears.
        if (isGranted && recipient != null && message != null) {
            sendSms(ctx, recipient, message)
            pendingRecipient = null
            pendingMessage = null
        } else if (!isGranted) {
            // Reached only on denial. The pending values are left as they are and are overwritten
            // by the next button press.
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }
    // Forces right-to-left layout for the whole screen regardless of the device locale. Start and
    // End, the end padding and the auto-mirrored arrow icon all resolve for right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Top bar
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(MaterialTheme.colorScheme.surface)
                    .border(
                        border = BorderStroke(
                            width = 0.5.dp,
                            color = MaterialTheme.colorScheme.outlineVariant
                        )
                    ), contentAlignment = Alignment.TopStart
            ) {
                // Back Button
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp)
                ) {
                    // Because right-to-left is in force, the auto-mirrored arrow is flipped, and
                    // the button's CenterEnd alignment places it at the left edge of the bar.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "بازگشت",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                // Top bar title
                Text(
                    text = "بازنشانی دزدگیر",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = vazirmatnMedium
                )
            }

            // Main content
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(12.dp))

                // Title
                Text(
                    text = "هشدار مهم!",
                    style = MaterialTheme.typography.headlineSmall.copy(
                        color = MaterialTheme.colorScheme.error,
                        fontFamily = vazirmatnBold,
                        textAlign = TextAlign.Center
                    ),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))
                // Body text
                Text(
                    text = "با اجرای این دستور، دزدگیر C10 به تنظیمات اولیه و پیش\u200cفرض کارخانه بازمی\u200cگردد.",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    ),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "این اقدام منجر به تغییرات زیر خواهد شد:",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    ),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "• بازگشت تمامی آپشن های دستگاه دزدگیر به حالت پیش فرض کارخانه.\n" + "• حذف تمام ریموت کنترل\u200cها از حافظه دستگاه (غیرفعال شدن ریموت کنترل\u200cها و نیاز به تعریف مجدد آن\u200cها).",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    ),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "توجه: لطفاً پیش از ادامه، از پیامدهای این عملیات آگاه باشید.",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.error,
                        fontFamily = vazirmatnBold,
                        textAlign = TextAlign.Justify
                    ),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "برای کسب اطلاعات بیشتر، به دفترچه راهنمای دزدگیر C10 مراجعه کنید:",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    ),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Styled in the primary color like a link, but this Text carries no click
                // handling.
                Text(
                    text = "https://vendor.example/download/C10_manual.pdf",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.primary,
                        fontFamily = vazirmatnRegular,
                        textAlign = TextAlign.Justify
                    ),
                    modifier = Modifier.fillMaxWidth()
                )

                // A larger gap separates the warning text from the action area below.
                Spacer(modifier = Modifier.height(40.dp))

                // Action button area, centered in the remaining space
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Limits the button column to 90% of the available width inside the centered
                    // box.
                    Column(
                        modifier = Modifier.fillMaxWidth(0.9f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Each press re-reads the selected device's number, so a change of
                        // selection in preferences is picked up without recomposing this screen.
                        // The setPending lambda is the only way the helper writes the screen's
                        // state.
                        Button(
                            onClick = {
                                sendSmsCommandWithPermission(
                                    ctx = ctx,
                                    command = "Reset.alarm",
                                    smsPermissionLauncher = smsPermissionLauncher,
                                    pendingRecipient = pendingRecipient,
                                    pendingMessage = pendingMessage,
                                    setPending = { recipient, message ->
                                        pendingRecipient = recipient
                                        pendingMessage = message
                                    })
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(56.dp),
                            shape = MaterialTheme.shapes.medium,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer,
                                contentColor = MaterialTheme.colorScheme.onErrorContainer
                            ),
                            border = BorderStroke(
                                width = 1.dp,
                                color = MaterialTheme.colorScheme.error
                            )
                        ) {
                            Text(
                                text = "اجرای دستور بازنشانی", fontSize = 16.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Decides between sending now and asking for permission first. The number is looked up before the
 * permission check, so a missing number stops early with a toast and no permission prompt is
 * shown.
 */
private fun sendSmsCommandWithPermission(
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

    // When permission is already granted, the command is sent directly and the pending state is
    // left untouched.
    if (ContextCompat.checkSelfPermission(
            ctx, Manifest.permission.SEND_SMS
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        sendSms(ctx, mobileNumber, command)
    } else {
        // The pending values must be stored before launch, because the callback reads them only
        // when the result arrives.
        setPending(mobileNumber, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * Returns the SIM number of the selected device, or null. Example: with stored selection B and a
 * list holding devices with IMEI A and B, the second entry's sim_card is returned. With selection
 * C, with either key absent, or with JSON that Gson cannot parse, the result is null.
 */
private fun getSelectedMobile(ctx: Context): String? {
    // Both keys are read from the same private preferences file. An absent key returns null at
    // once, before any parsing.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null

    // The anonymous TypeToken subclass keeps the generic List<Device> type at runtime. Gson needs
    // this to build Device elements rather than generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // Any exception while parsing is turned into a null result, so the caller sees it the same way
    // as a missing number.
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }

    // Matching uses string equality on imei. If several entries share the selected IMEI,
    // firstOrNull returns the earliest one in the stored list.
    return list.firstOrNull { it.imei == selectedImei }?.sim_card
}

/**
 * Sends the message as a single text through the default SmsManager and reports the result with a
 * toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        // The null service center means the platform default is used. The null sent and delivery
        // intents mean no callback reports the outcome, so the toast below only means this call
        // returned without throwing.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Exceptions from sending are caught here and their message is shown in a long toast. They
        // do not propagate into the click handler or the permission callback.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
