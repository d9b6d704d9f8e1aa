/*
 * Builds the admin-definition step of setup as a class. Its constructor takes every color, the two
 * text-field states, the context, the SMS permission launcher and the nav controller, and invoke()
 * draws four stacked sections from them. Both buttons check the tracker and admin numbers the same
 * way, tracker first. The first button sends the admin command by SMS to the tracker number, and
 * the second moves to enter_imei. Each writes the normalized tracker number to TEMP_GPS_NUMBER in
 * the preferences file that MainActivity also opens.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SmsManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.quarivo.g10.util.Validators

/**
 * Composable body of DefineAdminScreen's RTL content. Column weights add up to
 * 1.0 (0.08 + 0.38 + 0.28 + 0.18 for the sections, plus four 0.02 spacers), so the sections share
 * the whole height after the 16.dp padding.
 */
class DefineAdminScreenContent(
    private val backgroundBrush: Brush,
    private val cardBackgroundColor: Color,
    private val primaryGradient: Brush,
    private val textColor: Color,
    private val isDark: Boolean,
    private val surfaceColor: Color,
    private val secondaryTextColor: Color,
    private val gpsState: MutableState<String>,
    private val adminState: MutableState<String>,
    private val context: Context,
    private val smsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val accentColor: Color,
    private val navController: NavHostController,
    private val infoColor: Color
) {
    @Composable
    operator fun invoke() {
        // The outer Box only paints the background brush edge to edge. The Column inside is its
        // single child, so TopStart alignment has nothing else to place.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundBrush),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 1. Top Section (8%)
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.08f),
                    shape = MaterialTheme.shapes.medium,
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                ) {
                    // The card's own container is transparent, so only the gradient drawn by
                    // GradientCardContent shows inside its shape.
                    GradientCardContent(primaryGradient)
                }

                Spacer(Modifier.weight(0.02f))

                // 2. Middle Section (38%)
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.38f),
                    shape = MaterialTheme.shapes.medium,
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    // DefineAdminScreenCardContent is built and invoked in one expression, so a
                    // new instance is made on each recomposition of this section.
                    DefineAdminScreenCardContent(textColor)()
                }

                Spacer(Modifier.weight(0.02f))

                // 3. Lower Section (28%)
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.28f),
                    shape = MaterialTheme.shapes.medium,
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    // FieldsCardContent receives the same two MutableState objects that the click
                    // handlers below read, so text typed here is what gets validated when a button
                    // is pressed.
                    FieldsCardContent(textColor, isDark, surfaceColor, secondaryTextColor, gpsState, adminState)
                }

                Spacer(Modifier.weight(0.02f))

                // 4. Bottom Section: Buttons Container (18%)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.18f),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Button 1 Area (50%)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        // remember keeps one click lambda across recompositions and makes a new
                        // one only when context or the launcher changes. The field texts are not
                        // read here but inside onSendSmsClick when clicked.
                        Button(
                            onClick = remember(context, smsPermissionLauncher) {
                                {
                                    onSendSmsClick(
                                        context,
                                        smsPermissionLauncher,
                                        gpsState,
                                        adminState
                                    )
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(0.8f),
                            shape = MaterialTheme.shapes.medium,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = accentColor,
                                contentColor = Color.White
                            )
                        ) { sendSmsButtonLabel() }
                    }
                    // Button 2 Area (50%)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        // The next-step button is cached the same way, keyed on context and
                        // navController.
                        Button(
                            onClick = remember(context, navController) {
                                {
                                    onNavigateClick(
                                        context,
                                        navController,
                                        gpsState,
                                        adminState
                                    )
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(0.8f),
                            shape = MaterialTheme.shapes.medium,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = infoColor,
                                contentColor = Color.White
                            )
                        ) { navigateButtonLabel() }
                    }
                }

                Spacer(Modifier.weight(0.02f))

            }
        }


    }

    /**
     * Runs the send flow in order. It converts and trims both fields, validates tracker then
     * admin, and turns 09-style numbers into +98 form. It then either asks for SEND_SMS or sends
     * the command to the tracker number, and finally saves the tracker number.
     */
    private fun onSendSmsClick(
        context: Context,
        launcher: ManagedActivityResultLauncher<String, Boolean>,
        gpsState: MutableState<String>,
        adminState: MutableState<String>
    ) {
        // Validation and normalization work on the converted, trimmed text, not on the raw field
        // value.
        val gpsEn = Validators.convertPersianToEnglish(gpsState.value).trim()
        val adminEn = Validators.convertPersianToEnglish(adminState.value).trim()

        // The tracker number is checked before the admin number, so only the first bad field is
        // reported. Returning here stops before any send or save.
        if (!Validators.validateMobile(gpsEn)) {
            showAlert(context, "لطفاً شماره سیم‌کارت ردیاب را به‌درستی وارد کنید.")
            return
        }

        if (!Validators.validateMobile(adminEn)) {
            showAlert(context, "لطفاً شماره سیم‌کارت مدیر را به‌درستی وارد کنید.")
            return
        }

        // Normalize GPS number from 09... to +989...
        val gpsNormalized = if (gpsEn.length == 11 && gpsEn.startsWith("09")) {
            "+98" + gpsEn.substring(1)
        } else {
            // Anything other than exactly 11 characters starting with 09 is kept as entered, so a
            // +989121234567 that validateMobile accepted passes through unchanged. 09121234567
            // drops its leading 0 and becomes +989121234567.
            gpsEn
        }

        // Normalize admin number from 09... to +989...
        val adminNormalized = if (adminEn.length == 11 && adminEn.startsWith("09")) {
            "+98" + adminEn.substring(1)
        } else {
            // With admin 09351112233 this yields +989351112233, and the command built below reads
            // Admin+989351112233.+989351112233, the same number twice joined by a dot.
            adminEn
        }

        // Use normalized numbers in the command
        val smsMessage = "Admin$adminNormalized.$adminNormalized"

        // The permission is checked on every click. What happens after the user answers is decided
        // by the launcher's callback, which this method does not wait for.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.SEND_SMS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission this click only asks for it and sends nothing. The user has
            // to tap again once it is granted.
            launcher.launch(Manifest.permission.SEND_SMS)
        } else {
            try {
                val smsManager = SmsManager.getDefault()
                // Send to normalized GPS number
                smsManager.sendTextMessage(gpsNormalized, null, smsMessage, null, null)
                // The sent and delivery intents are null, so this alert only means sendTextMessage
                // returned without throwing, not that the message reached the tracker.
                showAlert(context, "لطفا منتظر دریافت پیامک رمز بمانید.")
            } catch (e: Exception) {
                // Any exception from getDefault or sendTextMessage lands here. Execution then
                // continues to the save below, as on the other paths.
                showAlert(context, "خطا در ارسال پیامک. لطفاً دوباره تلاش کنید.")
            }
        }

        // Save the normalized GPS number to SharedPreferences
        val prefs = context.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
        // Runs on every path that gets past validation: after a successful send, after a send
        // exception, and after only requesting permission. It writes the same file and key as
        // onNavigateClick.
        prefs.edit().putString("TEMP_GPS_NUMBER", gpsNormalized).apply()
    }

    /**
     * Uses onSendSmsClick's checks and messages but sends nothing. It normalizes and saves only
     * the tracker number, then navigates.
     */
    private fun onNavigateClick(
        context: Context,
        navController: NavHostController,
        gpsState: MutableState<String>,
        adminState: MutableState<String>
    ) {
        val gpsEn = Validators.convertPersianToEnglish(gpsState.value).trim()
        val adminEn = Validators.convertPersianToEnglish(adminState.value).trim()

        if (!Validators.validateMobile(gpsEn)) {
            showAlert(context, "لطفاً شماره سیم‌کارت ردیاب را به‌درستی وارد کنید.")
            return
        }

        // The admin number is validated here even though only the tracker number is saved, so an
        // invalid admin field blocks navigation.
        if (!Validators.validateMobile(adminEn)) {
            showAlert(context, "لطفاً شماره سیم‌کارت مدیر را به‌درستی وارد کنید.")
            return
        }

        // Normalize GPS number from 09... to +989...
        val gpsNormalized = if (gpsEn.length == 11 && gpsEn.startsWith("09")) {
            "+98" + gpsEn.substring(1)
        } else {
            // The normalization matches onSendSmsClick, so both buttons store an identical
            // TEMP_GPS_NUMBER for the same input.
            gpsEn
        }

        // Save normalized GPS number before navigating
        val prefs = context.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so enter_imei can read the value as soon as it opens the same file.
        prefs.edit().putString("TEMP_GPS_NUMBER", gpsNormalized).apply()

        // Navigation happens only after both checks have passed and the save call has returned.
        // enter_imei is a route that MainActivity registers.
        navController.navigate("enter_imei") {
            // Removes define_admin from the back stack, inclusive, so going back from enter_imei
            // does not return to this screen.
            popUpTo("define_admin") { inclusive = true }
        }
    }
}

/**
 * Fills the top card with the gradient and centers the white title on it; fillMaxSize lets the
 * gradient cover the card's whole weighted height.
 */
@Composable
private fun GradientCardContent(primaryGradient: Brush) {
    Box(
        modifier = Modifier.fillMaxSize().background(brush = primaryGradient),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "شناسه مدیر", color = Color.White, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Label for the button that sends the SMS, white to match that button's contentColor.
 */
@Composable
private fun sendSmsButtonLabel() {
    Text(text = "تعریف مدیر", color = Color.White, style = MaterialTheme.typography.labelLarge)
}

/**
 * Label for the button that goes to enter_imei, styled the same way.
 */
@Composable
private fun navigateButtonLabel() {
    Text(text = "مرحله بعد", color = Color.White, style = MaterialTheme.typography.labelLarge)
}
