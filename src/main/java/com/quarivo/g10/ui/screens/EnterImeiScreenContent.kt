/*
 * Renders the screen where a tracker device is registered, and saves the device on confirm. invoke
 * draws a full-height column that weights split into a header card, a logo card, a form card and a
 * confirm button. The three text fields read and write the caller's MutableState holders, so typed
 * text lives outside this class. Pressing the button runs onConfirmClick, which normalizes and
 * checks the field values plus gpsNumber, appends a Device to a JSON list in SharedPreferences,
 * marks it selected and navigates to the main route. A failed check or an unreadable stored list
 * shows an alert and stops before anything is written.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.graphics.createBitmap
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.quarivo.g10.R
import com.quarivo.g10.model.Device
import com.quarivo.g10.util.Validators

/** Main content: background, header card, logo card, form card, confirm button. */
internal class EnterImeiScreenContent(
    private val backgroundBrush: Brush,
    private val cardBackgroundColor: Color,
    private val primaryGradient: Brush,
    private val textColor: Color,
    private val isDark: Boolean,
    private val surfaceColor: Color,
    private val secondaryTextColor: Color,
    private val deviceName: MutableState<String>,
    private val imei: MutableState<String>,
    private val password: MutableState<String>,
    private val gpsNumber: String,
    private val ctx: Context,
    private val prefs: android.content.SharedPreferences,
    private val navController: NavHostController,
    private val accentColor: Color,
) {

    /**
     * Builds the whole layout, and calling the instance like a function lets the caller use it
     * inside its own composable. The column's child weights sum to 1.0 (0.08 + 0.02 + 0.33 + 0.02
     * + 0.42 + 0.02 + 0.09 + 0.02), so each child gets that fraction of the height left after the
     * 16dp padding. For example, on an 800dp-tall screen the form card gets 0.42 × 768 ≈ 323dp.
     */
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize().background(brush = backgroundBrush)) {
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Header strip: the card's container is transparent, so the primaryGradient box
                // inside supplies its color while the 6dp elevation still casts a shadow.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.08f),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize().background(brush = primaryGradient).padding(start = 8.dp, end = 8.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        IconButton(onClick = { }, modifier = Modifier.align(Alignment.CenterStart)) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "بازگشت",
                                tint = MaterialTheme.colorScheme.onSurface,
                            )
                        }
                    }
                }

                Spacer(Modifier.weight(0.02f))

                // Logo card taking 0.33 of the column height. Its content is centered, so an empty
                // row, when the logo fails to load, leaves a blank card.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.33f),
                    shape = MaterialTheme.shapes.medium,
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(18.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The bitmap is rasterized at half the 120dp box in pixels, matching
                            // the 0.5 scale on the Image below. At density 2.0 the box is 240px,
                            // so a 120×120 bitmap is drawn and shown at 60dp, which is 120px, one
                            // bitmap pixel per screen pixel.
                            val containerSize = 120.dp
                            val containerSizePx = with(LocalDensity.current) { containerSize.roundToPx() }
                            val targetSize = (containerSizePx * 0.5f).toInt()
                            // Kept across recompositions and redrawn only when targetSize changes,
                            // that is when the density changes. Any exception while loading or
                            // drawing the drawable yields null instead of crashing the screen.
                            val bitmap = remember(targetSize) {
                                try {
                                    val drawable = ctx.resources.getDrawable(R.drawable.quecfota, null)
                                    val bmp = createBitmap(targetSize, targetSize)
                                    val canvas = Canvas(bmp)
                                    // The drawable is stretched over the whole square bitmap, so
                                    // its own aspect ratio is not kept here. ContentScale.Fit then
                                    // fits that square bitmap into the square box.
                                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                                    drawable.draw(canvas)
                                    bmp.asImageBitmap()
                                } catch (e: Exception) { null }
                            }
                            // With no bitmap nothing is placed in the row, so the card shows no
                            // logo and no placeholder.
                            bitmap?.let {
                                Box(modifier = Modifier.size(containerSize), contentAlignment = Alignment.Center) {
                                    Image(
                                        bitmap = it,
                                        contentDescription = "لوگوی برند",
                                        modifier = Modifier
                                            .size(containerSize)
                                            .scale(0.5f),
                                        contentScale = ContentScale.Fit,
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.02f))

                // Form card holding the three inputs stacked from the top, with no spacing between
                // them.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.42f),
                    shape = MaterialTheme.shapes.medium,
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(18.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Each field writes every keystroke straight into the caller's state
                        // without filtering, and trimming, digit conversion and validation happen
                        // in onConfirmClick. Labels are white in both themes, while the unfocused
                        // border color follows isDark.
                        OutlinedTextField(
                            value = deviceName.value,
                            onValueChange = { input: String -> deviceName.value = input },
                            label = { Text("نام دستگاه ردیاب") },
                            placeholder = { Text("مثلا ماشین من") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = textColor,
                                unfocusedTextColor = textColor,
                                focusedLabelColor = Color.White,
                                unfocusedLabelColor = Color.White,
                                unfocusedBorderColor = if (isDark) surfaceColor else secondaryTextColor,
                            ),
                            shape = MaterialTheme.shapes.medium,
                        )

                        // Any text is accepted while typing even though the placeholder asks for
                        // 15 digits. The format is checked on confirm by Validators.validateImei.
                        OutlinedTextField(
                            value = imei.value,
                            onValueChange = { input: String -> imei.value = input },
                            label = { Text("شماره IMEI یا UID") },
                            placeholder = { Text("15 رقم IMEI یا UID دستگاه خود را وارد کنید") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = textColor,
                                unfocusedTextColor = textColor,
                                focusedLabelColor = Color.White,
                                unfocusedLabelColor = Color.White,
                                unfocusedBorderColor = if (isDark) surfaceColor else secondaryTextColor,
                            ),
                            shape = MaterialTheme.shapes.medium,
                        )

                        // This value goes through the same trim and digit conversion as the IMEI
                        // before validateServerPassword checks it.
                        OutlinedTextField(
                            value = password.value,
                            onValueChange = { input: String -> password.value = input },
                            label = { Text("پسورد پلتفرم دستگاه ردیاب") },
                            placeholder = { Text("نام کاربری و رمز  یک نگه دارید") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = textColor,
                                unfocusedTextColor = textColor,
                                focusedLabelColor = Color.White,
                                unfocusedLabelColor = Color.White,
                                unfocusedBorderColor = if (isDark) surfaceColor else secondaryTextColor,
                            ),
                            shape = MaterialTheme.shapes.medium,
                        )
                    }
                }

                Spacer(modifier = Modifier.weight(0.02f))

                // The button box takes 0.09 of the column height and the button fills 80% of that,
                // leaving a small gap above and below it.
                Box(
                    modifier = Modifier.fillMaxWidth().weight(0.09f),
                    contentAlignment = Alignment.Center,
                ) {
                    // The lambda is remembered and rebuilt only when one of these four keys
                    // changes. It captures the instance that was current when it was built and
                    // reads that instance's state holders at click time.
                    val onClick: () -> Unit = remember(gpsNumber, ctx, prefs, navController) { { onConfirmClick() } }
                    Button(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth().fillMaxHeight(0.8f),
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accentColor,
                            contentColor = Color.White,
                        ),
                    ) {
                        Text(
                            text = "تایید و ذخیره",
                            color = Color.White,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }

                Spacer(Modifier.weight(0.02f))
            }
        }
    }

    /**
     * Checks run in a fixed order: name, phone number, IMEI, password. The first failure shows one
     * alert and returns, so each press gives at most one message and nothing is saved until all
     * four pass.
     */
    private fun onConfirmClick() {
        val deviceNameVal = deviceName.value.trim()
        // gpsNumber comes from the constructor, not from a field on this screen, and it is
        // converted without a trim. The device name gets no digit conversion.
        val simcardNumber = Validators.convertPersianToEnglish(gpsNumber)
        val imeiVal = Validators.convertPersianToEnglish(imei.value.trim())
        val passwordVal = Validators.convertPersianToEnglish(password.value.trim())

        if (!Validators.validateDeviceName(deviceNameVal)) {
            showAlert(ctx, "لطفا یک نام معتبر برای دستگاه ردیاب وارد کنید")
            return
        }
        if (!Validators.validateMobile(simcardNumber)) {
            showAlert(ctx, "لطفا یک شماره تلفن معتبر وارد کنید")
            return
        }
        if (!Validators.validateImei(imeiVal)) {
            showAlert(ctx, "لطفا شماره 15 رقمی آی\u200cام\u200cای\u200cآی را به طور صحیح وارد کنید")
            return
        }
        if (!Validators.validateServerPassword(passwordVal)) {
            showAlert(ctx, "لطفا رمز 6 رقمی سرور را به طور صحیح وارد کنید")
            return
        }

        // The converted values are stored, so the saved IMEI matches the string written to
        // QUARIVO_SELECTED below.
        val newDevice = Device(deviceNameVal, simcardNumber, imeiVal, passwordVal)
        val listJson = prefs.getString("QUARIVO_LIST", null)
        // An anonymous TypeToken subclass keeps the generic ArrayList<Device> type at runtime,
        // which Gson needs to build Device objects instead of untyped maps.
        val listType = object : com.google.gson.reflect.TypeToken<ArrayList<Device>>() {}.type
        // A missing or blank entry starts a new empty list, so saving the first device creates the
        // list.
        val list = if (!listJson.isNullOrBlank()) {
            // If the stored JSON cannot be parsed, nothing is saved, so the devices in it are kept.
            try { Gson().fromJson<MutableList<Device>>(listJson, listType) } catch (e: Exception) {
                showAlert(ctx, "فهرست دستگاه‌های ذخیره شده خوانده نشد.")
                return
            }
        } else arrayListOf()

        // Entries are appended without looking for one with the same IMEI, so confirming the same
        // device twice stores it twice.
        list.add(newDevice)

        // All three keys go through one editor and one apply, so they are written together. apply
        // returns at once and writes to disk in the background. QUARIVO_SELECTED points at the new
        // device's IMEI, and QUARIVO_SELECTED_LOGO gets the fixed value written here.
        prefs.edit()
            .putString("QUARIVO_LIST", Gson().toJson(list))
            .putString("QUARIVO_SELECTED", imeiVal)
            .putString("QUARIVO_SELECTED_LOGO", "46")
            .apply()

        // popUpTo with inclusive removes enter_imei and everything above it from the back stack,
        // so pressing Back on the main screen does not return to this form.
        navController.navigate("main") {
            popUpTo("enter_imei") { inclusive = true }
        }
    }
}
