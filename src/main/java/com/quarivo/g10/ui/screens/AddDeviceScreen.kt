/*
 * Shows a form for registering a tracker device and saves it to the app's shared preferences.
 * AddDeviceScreen keeps the four input values as Compose state and lays out a top bar with a back
 * button, a help card and the form. When the action button is tapped, it passes the current values
 * to addNewDevice. addNewDevice converts the digits, checks each field in turn, refuses a
 * duplicate IMEI, appends the device to a JSON list and marks it as selected, then reports the
 * outcome through a callback. Only a true outcome pops the back stack; on false the screen stays
 * with the entered values.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import android.widget.Toast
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.util.Validators
import com.quarivo.g10.vazirmatnBold
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * Builds the whole screen from one NavHostController, which serves both the back arrow and leaving
 * after a successful add. All colors and layout are derived inside; the only side effect comes
 * from the call into addNewDevice.
 */
@Composable
fun AddDeviceScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    // Each value lives in remember state, so it survives recomposition; the field composables
    // below receive the MutableState itself and write into it, and the button reads it only at tap
    // time.
    val deviceName = remember { mutableStateOf("") }
    val simcardNumber = remember { mutableStateOf("") }
    val imei = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    // Every color below is picked from this one flag, so a system theme change recomposes the
    // screen with the other palette.
    val isDark = isSystemInDarkTheme()
    // Adaptive colors

    val primaryGradient = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    val backgroundBrush = if (isDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    // Unlike the neighbouring colors, the raw Long is chosen first and then wrapped once in Color.
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Screen root
    Column(
        modifier = Modifier.fillMaxSize().background(backgroundBrush),
        verticalArrangement = Arrangement.Top, // main layout starts top
        horizontalAlignment = Alignment.Start
    ) {
        // TOP BAR
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The bar is forced left-to-right so the back button sits at the physical left
            // whatever the app's direction; the title Box fills the full width and so overlaps the
            // button's area while centering its text.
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
                        .align(Alignment.CenterStart) // دکمه در سمت چپ و وسط
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "برگشت",
                        tint = Color.White
                    )
                }

                Box(
                    modifier = Modifier
                        .align(Alignment.Center) // عنوان وسط شیت
                        .fillMaxWidth(), // گسترده تا در وسط باشد
                    contentAlignment = Alignment.Center // متن دقیق وسط باکس
                ) {
                    // The title alone switches back to right-to-left so the Persian text aligns
                    // and shapes as right-to-left text inside the centered box.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        Text(
                            "افزودن دستگاه", // عنوان صفحه
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = vazirmatnBold,
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }


        // Content area under the fixed 64dp bar; fillMaxSize here takes only the height the bar
        // leaves in the root Column.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Inside this column the weights 0.44, 0.06 and 0.5 add up to 1, so the help card, the
            // gap and the form split the height in those shares; for example, 600dp of height
            // gives 264dp, 36dp and 300dp.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top, // vertical column starts at top
                horizontalAlignment = Alignment.Start // horizontal alignment inside column at start
            ) {
                // Helper Card
                Card(
                    modifier = Modifier.fillMaxWidth().weight(0.44f),
                    shape = RoundedCornerShape(16.dp),
                    elevation = CardDefaults.cardElevation(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The help text is laid out right-to-left, so its justified Persian lines
                        // start at the right edge.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            helperCardText(textColor)
                        }
                    }
                }

                Spacer(Modifier.weight(0.06f))

                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // The four field boxes and the button each have weight 1f, so they share what
                    // remains after the four 8dp gaps equally; with 300dp, (300 − 32) / 5 gives
                    // 53.6dp each. The column is right-to-left, while each field is wrapped back
                    // into left-to-right.
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(0.5f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // The trailing () invokes the value this call returns, so unlike
                                // the three field calls below it hands back something callable
                                // rather than being used directly as the field.
                                EnterImeiScreenDeviceNameField(
                                    textColor,
                                    isDark,
                                    surfaceColor,
                                    secondaryTextColor,
                                    deviceName
                                )()
                            }
                        }
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                SimcardNumberFieldContent(
                                    textColor,
                                    isDark,
                                    surfaceColor,
                                    secondaryTextColor,
                                    simcardNumber
                                )
                            }
                        }
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                ImeiFieldContent(textColor, isDark, surfaceColor, secondaryTextColor, imei)
                            }
                        }
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                PasswordOutlinedTextField(
                                    textColor,
                                    isDark,
                                    surfaceColor,
                                    secondaryTextColor,
                                    password
                                )
                            }
                        }
                        // The lambda reads each state's .value when tapped, so the text present at
                        // that moment is sent. onClick is named in its own slot, which lets the
                        // Modifier follow positionally as the third argument.
                        AddDeviceActionButton(
                            "افزودن دستگاه",
                            onClick = {
                                addNewDevice(
                                    ctx,
                                    deviceName.value,
                                    simcardNumber.value,
                                    imei.value,
                                    password.value
                                ) {
                                    // Only success leaves the screen; on failure addNewDevice has
                                    // already shown its toast and the fields keep their text for
                                    // correction.
                                    if (it) navController.popBackStack()
                                }
                            },
                            Modifier.weight(1f),
                            isDark,
                            accentColor
                        )
                    }
                }

            }
        }

    }
}

/**
 * A card in the accent color acting as the button. The shadow is drawn unclipped before the
 * rounded clip so it shows outside the shape, and the card's own elevation is zero, so this shadow
 * is the only one.
 */
@Composable
fun AddDeviceActionButton(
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
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        // The clickable Box fills the card, so a tap anywhere inside the rounded card runs
        // onClick.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // A single line keeps the label from wrapping when the weighted height of the button
            // is small.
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

/** Help text of the helper card, in the style of DeviceManagementScreen's. */
@Composable
private fun helperCardText(textColor: Color) {
    // One paragraph with the four field names set in bold spans; 12sp text with a 16sp line
    // height, justified to the card's width.
    Text(
        text = buildAnnotatedString {
            append("برای افزودن خودروی جدید، ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«نام دستگاه»") }
            append("، ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«شماره سیم‌کارت ردیاب»") }
            append("، ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«شماره 15 رقمی IMEI»") }
            append(" و ")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«رمز 6 رقمی سرور»") }
            append(" را وارد کرده و دکمه «افزودن دستگاه» را بزنید. دستگاه افزوده شده، دستگاه انتخاب شده برنامه می شود.")
        },
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodyMedium.copy(
            color = textColor,
            fontSize = 12.sp,
            fontFamily = vazirmatnRegular,
            lineHeight = 16.sp,
            textAlign = TextAlign.Justify
        )
    )
}

/**
 * Runs synchronously and ends every path with exactly one onResult call: false on the first failed
 * step, true after saving. Checks run in the order name, SIM number, IMEI, password, and the first
 * failure shows its toast and stops, so one tap shows at most one error.
 */
private fun addNewDevice(
    ctx: Context,
    deviceName: String,
    rawSimcardNumber: String,
    rawImei: String,
    rawPassword: String,
    onResult: (Boolean) -> Unit,
) {

    // Convert Persian digits to English digits
    val simcardNumber = Validators.convertPersianToEnglish(rawSimcardNumber)
    // The device name is not converted; only the three numeric fields go through the digit
    // conversion before they are checked and stored.
    val imei = Validators.convertPersianToEnglish(rawImei)
    val password = Validators.convertPersianToEnglish(rawPassword)

    // نام دستگاه
    if (!Validators.validateDeviceName(deviceName)) {
        Toast.makeText(ctx, "لطفا یک نام معتبر برای دستگاه ردیاب وارد کنید", Toast.LENGTH_LONG)
            .show()
        // `return onResult(false)` returns the callback's Unit, so reporting failure and leaving
        // the function happen in one statement; the later checks use the same form.
        return onResult(false)
    }

    // شماره سیم کارت
    if (!Validators.validateMobile(simcardNumber)) {
        Toast.makeText(ctx, "لطفا یک شماره تلفن معتبر وارد کنید", Toast.LENGTH_LONG).show()
        return onResult(false)
    }

    // IMEI
    if (!Validators.validateImei(imei)) {
        Toast.makeText(
            ctx,
            "لطفا شماره 15 رقمی آی‌ام‌ای‌آی را به طور صحیح وارد کنید",
            Toast.LENGTH_LONG
        ).show()
        return onResult(false)
    }

    // رمز سرور
    if (!Validators.validateServerPassword(password)) {
        Toast.makeText(ctx, "لطفا رمز 6 رقمی سرور را به طور صحیح وارد کنید", Toast.LENGTH_LONG)
            .show()
        return onResult(false)
    }

    // تبدیل شماره موبایل به انترنشنال
    val formattedSimcardNumber = if (simcardNumber.length == 11 && simcardNumber.startsWith("09")) {
        "+98" + simcardNumber.substring(1)
    } else simcardNumber

    // By this point the SIM number is in its stored form: an 11-character value starting with 09,
    // such as 09121234567, becomes +989121234567, and any other accepted value is kept as entered.
    // The list is read from and written back to the same private preference file under the same
    // key.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // A missing or blank list starts from an empty list. An unparseable one is refused, so the
    // save below can't overwrite the devices stored in it.
    val listJson = prefs.getString("QUARIVO_LIST", null)
    // The anonymous TypeToken subclass keeps the generic MutableList<Device> type at runtime, so
    // Gson builds Device objects instead of generic maps.
    val type = object : TypeToken<MutableList<Device>>() {}.type
    val list: MutableList<Device> =
        if (!listJson.isNullOrBlank()) {
            try {
                // Gson returns null for JSON that is just the null literal, and that case also
                // falls back to an empty list.
                Gson().fromJson(listJson, type) ?: mutableListOf()
            } catch (e: Exception) {
                // Any exception while parsing lands here, so the stored text stays untouched and
                // the caller gets false.
                Toast.makeText(ctx, "فهرست دستگاه‌های ذخیره شده خوانده نشد.", Toast.LENGTH_LONG).show()
                return onResult(false)
            }
        } else mutableListOf()

    // اگر IMEI قبلاً وجود داشته باشد
    if (list.any { it.imei == imei }) {
        // Reached when a stored entry has the same converted IMEI. Because this check runs before
        // the add, this function cannot append a second entry for the same IMEI.
        Toast.makeText(ctx, "دستگاهی با این IMEI قبلا ثبت شده است.", Toast.LENGTH_LONG).show()
        return onResult(false)
    }

    // اضافه کردن دستگاه جدید
    val newDevice = Device(deviceName, formattedSimcardNumber, imei, password)
    // The new device goes at the end, so the stored list keeps the order in which devices were
    // added.
    list.add(newDevice)

    // ذخیره سازی
    prefs.edit()
        .putString("QUARIVO_LIST", Gson().toJson(list))
        .putString("QUARIVO_SELECTED", imei)
        .apply()

    // The list and QUARIVO_SELECTED are written together in one editor. apply() updates memory at
    // once and writes to disk in the background, so the new device is both saved and selected
    // before this toast.
    Toast.makeText(ctx, "دستگاه با موفقیت اضافه شد", Toast.LENGTH_SHORT).show()
    // Called only after the save has been queued and the success toast shown; the screen's
    // callback then pops the back stack.
    onResult(true)
}

/**
 * Renders the screen with a fresh controller that is not attached to any NavHost, so the back
 * arrow and a successful add have no real destination to return to.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF6FBF7, showSystemUi = true)
@Composable
fun AddDeviceScreenPreview() {
    QuarivoAppTheme {
        AddDeviceScreen(navController = rememberNavController())
    }
}


/**
 * The same screen on a fixed 540×960dp spec at 480dpi; since every section is sized by weight,
 * this shows how the shares scale at that height.
 */
@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFFFF,
    device = "spec:width=540dp,height=960dp,dpi=480",
    showSystemUi = true
)
@Composable
fun AddDeviceScreenSmallPreview() {
    QuarivoAppTheme {
        AddDeviceScreen(navController = rememberNavController())
    }
}
