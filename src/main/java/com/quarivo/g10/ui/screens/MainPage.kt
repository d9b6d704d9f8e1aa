/*
 * Builds the app's main screen for the selected tracking device, plus helpers that act on that
 * device. The selected device comes from a JSON list in shared preferences. Its SIM number is the
 * target for SMS commands, and its IMEI and password go into a web sign-in URL. The helpers also
 * produce a Persian-calendar date string and map two-digit logo codes to drawables. MainPage holds
 * the pending recipient and command state that the permission launcher reads. handleSmsCommand
 * writes that state before it asks for SEND_SMS, so the launcher callback can send the message
 * once the user grants permission.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.icu.util.Calendar
import android.icu.util.ULocale
import android.net.Uri
import android.telephony.SmsManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.R
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

/**
 * Gives the SIM number of the selected device. It is null when no device resolves or when that
 * device's sim_card is null, and handleSmsCommand treats either case as "number not found".
 */
private fun getSelectedMobile(ctx: Context): String? {
    return getSelectedDevice(ctx)?.sim_card
}

/**
 * Looks up the selected IMEI in the JSON device list stored in "quarivo_prefs". Returns null if
 * either key is absent, the JSON fails to parse, or no entry's imei matches.
 */
fun getSelectedDevice(ctx: Context): Device? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // An anonymous TypeToken subclass keeps the generic element type, so Gson builds Device
    // objects rather than untyped maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // The return inside catch exits getSelectedDevice itself, so malformed JSON gives null instead
    // of an exception.
    val list: List<Device> = try { Gson().fromJson(listJson, type) } catch (e: Exception) { return null }
    return list.firstOrNull { it.imei == selectedImei }
}

/**
 * Sends right away when SEND_SMS is already granted. Otherwise it stores the mobile number and
 * command through setPending and then starts the permission request, whose callback in MainPage
 * sends them. The pendingRecipient and pendingCommand parameters are not read here; the pending
 * pair travels only through setPending.
 */
fun handleSmsCommand(
    ctx: Context,
    command: String,
    launcher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingCommand: String?,
    setPending: (String, String) -> Unit
) {
    val mobile = getSelectedMobile(ctx)
    if (mobile == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }
    if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobile, command)
    } else {
        // setPending must run before launch. If the callback arrived before the state was set, it
        // would see null values and send nothing.
        setPending(mobile, command)
        launcher.launch(android.Manifest.permission.SEND_SMS)
    }
}

/**
 * The success toast only means sendTextMessage did not throw. No sent or delivery PendingIntent is
 * passed, so real delivery is never reported.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager: SmsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception from getting the manager or sending is caught here and shown to the user,
        // so a failed send never crashes the caller.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Opens the selected device's web sign-in page, with the IMEI and password passed as query
 * parameters. It tries a fixed browser package first.
 */
fun openMapWithAutoLogin(ctx: Context) {
    val device = getSelectedDevice(ctx)
    if (device == null) {
        Toast.makeText(ctx, "دستگاهی انتخاب نشده است", Toast.LENGTH_LONG).show()
        return
    }

    val imei = device.imei
    val password = device.password
    // Uri.encode percent-escapes reserved characters, so a password with "&" or "=" stays inside
    // its own parameter.
    val url = "https://1000.tracker.example/sign?imei=${Uri.encode(imei)}&password=${Uri.encode(password)}"

    val chromeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        setPackage("com.android.chrome")
    }

    try {
        ctx.startActivity(chromeIntent)
    } catch (e: Exception) {
        val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        ctx.startActivity(fallbackIntent)
    }
}

/**
 * Reads today's Gregorian fields and converts them with gregorianToPersian. If that returns null,
 * a fixed triple stands in. Calendar.MONTH is zero-based, so a month index of 2 is passed as 3.
 */
fun getTodayShamsiDate(): String {
    val todayG = Calendar.getInstance(ULocale("en_US@calendar=gregorian"))
    val todayP = gregorianToPersian(
        todayG.get(Calendar.YEAR),
        todayG.get(Calendar.MONTH) + 1,
        todayG.get(Calendar.DAY_OF_MONTH)
    ) ?: Triple(1403, 1, 1) // fallback

    val pCal = Calendar.getInstance(ULocale("fa_IR@calendar=persian"))
    // Setting the same instant on a Persian-calendar Calendar yields today's weekday. The date
    // fields still come from the converted triple.
    pCal.timeInMillis = todayG.timeInMillis
    val dayOfWeek = pCal.get(Calendar.DAY_OF_WEEK) // یکشنبه = 1

    val dayName = persianDayName(dayOfWeek)

    // Builds the string as weekday name, day number, month name and then year. For example, a
    // triple whose third value is 5 puts "5" after the weekday name.
    return "$dayName ${todayP.third} ${persianMonthName(todayP.second)} ${todayP.first}"
}

/**
 * Maps DAY_OF_WEEK values 1 to 7 to list indexes 0 to 6, so 7 picks the last name. Any value
 * outside 1 to 7 throws IndexOutOfBoundsException.
 */
private fun persianDayName(dayOfWeek: Int): String {
    val weekDays = listOf(
        "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه",
        "پنجشنبه", "جمعه", "شنبه"
    )

    return weekDays[dayOfWeek - 1]
}


/**
 * Matches the string exactly. "07" gives img_07, while "7", "49" or an empty string all fall to
 * the else branch and give img_46.
 */
fun getLogoDrawable(logoNum: String): Int {
    return when (logoNum) {
        "01" -> R.drawable.img_01
        "02" -> R.drawable.img_02
        "03" -> R.drawable.img_03
        "04" -> R.drawable.img_04
        "05" -> R.drawable.img_05
        "06" -> R.drawable.img_06
        "07" -> R.drawable.img_07
        "08" -> R.drawable.img_08
        "09" -> R.drawable.img_09
        "10" -> R.drawable.img_10
        "11" -> R.drawable.img_11
        "12" -> R.drawable.img_12
        "13" -> R.drawable.img_13
        "14" -> R.drawable.img_14
        "15" -> R.drawable.img_15
        "16" -> R.drawable.img_16
        "17" -> R.drawable.img_17
        "18" -> R.drawable.img_18
        "19" -> R.drawable.img_19
        "20" -> R.drawable.img_20
        "21" -> R.drawable.img_21
        "22" -> R.drawable.img_22
        "23" -> R.drawable.img_23
        "24" -> R.drawable.img_24
        "25" -> R.drawable.img_25
        "26" -> R.drawable.img_26
        "27" -> R.drawable.img_27
        "28" -> R.drawable.img_28
        "29" -> R.drawable.img_29
        "30" -> R.drawable.img_30
        "31" -> R.drawable.img_31
        "32" -> R.drawable.img_32
        "33" -> R.drawable.img_33
        "34" -> R.drawable.img_34
        "35" -> R.drawable.img_35
        "36" -> R.drawable.img_36
        "37" -> R.drawable.img_37
        "38" -> R.drawable.img_38
        "39" -> R.drawable.img_39
        "40" -> R.drawable.img_40
        "41" -> R.drawable.img_41
        "42" -> R.drawable.img_42
        "43" -> R.drawable.img_43
        "44" -> R.drawable.img_44
        "45" -> R.drawable.img_45
        "46" -> R.drawable.img_46
        "47" -> R.drawable.img_47
        "48" -> R.drawable.img_48
        else -> R.drawable.img_46
    }
}

/**
 * Lays out the screen as a vertical stack of five cards with spacers between them. The header,
 * quick actions, command row, control buttons and bottom bar all size themselves from the
 * responsive values computed here.
 */
@Composable
fun MainPage(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    val ctx = LocalContext.current
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp.dp
    val screenWidth = configuration.screenWidthDp.dp
    // Either dimension alone is enough to count as small. A 320x480 dp screen qualifies on both,
    // and 400x590 dp qualifies on height alone.
    val isSmallScreen = screenHeight < 600.dp || screenWidth < 360.dp
    val isDarkTheme = isSystemInDarkTheme()

    // پارامترهای واکنش‌گرا
    val buttonSize = if (isSmallScreen) 28.dp else 36.dp
    val iconSize = if (isSmallScreen) 16.dp else 20.dp
    val smallIconSize = if (isSmallScreen) 12.dp else 16.dp
    val paddingSmall = if (isSmallScreen) 8.dp else 12.dp
    val paddingMedium = if (isSmallScreen) 12.dp else 16.dp
    val logoSize = if (isSmallScreen) 16.dp else 20.dp
    val fontSizeSmall = if (isSmallScreen) 8.sp else 10.sp
    val fontSizeMedium = if (isSmallScreen) 10.sp else 12.sp
    val fontSizeLarge = if (isSmallScreen) 16.sp else 20.sp

    // گرادینت‌های مدرن - پشتیبانی از تم روشن/تاریک
    val primaryGradient = if (isDarkTheme) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF1E88E5),
                Color(0xFF0D47A1)
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF2196F3),
                Color(0xFF1976D2)
            )
        )
    }

    val secondaryGradient = if (isDarkTheme) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF424242),
                Color(0xFF212121)
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFEBEBEB),
                Color(0xFFCDCDCD)
            )
        )
    }

    // These four colours are handed to the command row and the control buttons. Each one switches
    // shade with the system dark theme.
    val accentColor = if (isDarkTheme) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val dangerColor = if (isDarkTheme) Color(0xFFF44336) else Color(0xFFD32F2F)
    val warningColor = if (isDarkTheme) Color(0xFFFF9800) else Color(0xFFF57C00)
    val infoColor = if (isDarkTheme) Color(0xFF2196F3) else Color(0xFF1976D2)

    // سیستم پیامک
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingCommand by remember { mutableStateOf<String?>(null) }
    // The callback sends the stored pair only when permission is granted and both values are set.
    // When permission is granted but nothing is pending, nothing happens.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted && pendingRecipient != null && pendingCommand != null) {
            sendSms(ctx, pendingRecipient!!, pendingCommand!!)
            // Clearing the pair after a send keeps a later grant from sending the same command
            // again.
            pendingRecipient = null; pendingCommand = null
        } else if (!isGranted) {
            Toast.makeText(ctx, "اجازه دسترسی به پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                if (isDarkTheme) {
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF121212),
                            Color(0xFF263238)
                        )
                    )
                } else {
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFFF8F9FA),
                            Color(0xFFE3F2FD)
                        )
                    )
                }
            )
    ) {
        // The weights in this column add up to exactly 1.0, so each card or spacer gets that
        // fraction of the height left after padding. With 800 dp of room, the 0.36 control card
        // gets 288 dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingMedium),
            verticalArrangement = Arrangement.Top
        ) {
            // 1. Card 1
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.16f),
                    shape = RoundedCornerShape(16.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                ) {
                    // MainPageHeaderCard is called with these arguments, and the result it returns
                    // is then invoked at once through the trailing parentheses.
                    MainPageHeaderCard(
                        primaryGradient,
                        paddingSmall,
                        navController,
                        fontSizeLarge,
                        ctx,
                        fontSizeSmall,
                        fontSizeMedium
                    )()
                }
            }

            Spacer(modifier = Modifier.weight(0.03f))

            // 2. Quick Actions (جستجو در گوگل + انتخاب خودرو)

            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Both buttons use weight 1f, so with spacedBy(paddingSmall) they split the row
                // width equally.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.06f),
                    horizontalArrangement = Arrangement.spacedBy(paddingSmall),
                    verticalAlignment = Alignment.Top
                ) {
                    // Google Search
                    QuickActionButton(
                        icon = Icons.Default.Search,
                        text = "جستجو در گوگل",
                        gradient = secondaryGradient,
                        fontSize = fontSizeSmall,
                        iconSize = smallIconSize,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            val query = "ردیاب نمونه"
                            val encodedQuery = Uri.encode(query)
                            val url = "https://www.google.com/search?q=$encodedQuery"

                            val chromeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                                // Like openMapWithAutoLogin, the search first targets the pinned
                                // browser package and then falls back to any viewer when that
                                // package is missing.
                                setPackage("com.android.chrome")
                            }
                            try {
                                ctx.startActivity(chromeIntent)
                            } catch (e: Exception) {
                                val defaultIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                ctx.startActivity(defaultIntent)
                            }
                        }
                    )

                    // Select Vehicle
                        QuickActionButton(
                            icon = Icons.Default.KeyboardArrowDown,
                            text = "انتخاب خودرو",
                            gradient = secondaryGradient,
                            fontSize = fontSizeSmall,
                            iconSize = smallIconSize,
                            modifier = Modifier.weight(1f),
                            onClick = { navController.navigate("select_car") }
                        )
                    }
                }


            Spacer(modifier = Modifier.weight(0.03f))

            // 3. Card 3
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.15f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isDarkTheme) Color(0xFF2D2D2D) else Color.White
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The trailing lambda writes MainPage's pending state, which is the same state
                    // smsPermissionLauncher reads when the permission result arrives.
                    MainPageCommandRow(paddingSmall, accentColor, buttonSize, fontSizeSmall, ctx, smsPermissionLauncher, dangerColor, infoColor, pendingRecipient, pendingCommand) { recipient, command -> pendingRecipient = recipient; pendingCommand = command }
                }
            }


            Spacer(modifier = Modifier.weight(0.03f))

            // 4. Card 4
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.36f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isDarkTheme) Color(0xFF2D2D2D) else Color.White
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // Gets the same launcher and setter as the command row, so one pending pair is
                    // shared by both cards. The last request made before the result arrives is the
                    // one that gets sent.
                    MainPageControlButtons(
                        paddingSmall,
                        buttonSize,
                        fontSizeSmall,
                        ctx,
                        smsPermissionLauncher,
                        accentColor,
                        pendingRecipient,
                        pendingCommand,
                        warningColor
                    ) { recipient, command -> pendingRecipient = recipient; pendingCommand = command }
                }
            }
                Spacer(modifier = Modifier.weight(0.03f))

            // 5. Card 5
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.12f),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isDarkTheme) Color(0xFF2D2D2D) else Color.White
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                ) {
                    // The bottom bar gets isSmallScreen itself rather than precomputed sizes. Its
                    // result is invoked immediately, like the header card's.
                    MainPageBottomBar(paddingSmall, isSmallScreen, fontSizeSmall, navController)()
                }
            }

            Spacer(modifier = Modifier.weight(0.03f))
        }
    }
}

/**
 * Draws a square, tappable tile with a drawable icon over a single-line label. Both the icon and
 * its backdrop are tinted from backgroundColor.
 */
@Composable
fun ModernControlButton(
    icon: Int,
    text: String,
    backgroundColor: Color,
    size: Dp,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val isDarkTheme = isSystemInDarkTheme()
    // aspectRatio(1f) makes the tile as tall as it is wide, and clickable is applied after shadow.
    // The tile colour depends only on the system dark theme, not on backgroundColor.
    Card(
        modifier = modifier
            .aspectRatio(1f)
            .shadow(elevation = 4.dp, shape = RoundedCornerShape(12.dp))
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp), // گرد شدن دکمه‌ها
        colors = CardDefaults.cardColors(
            containerColor = if (isDarkTheme) Color(0xFF37474F) else Color.White
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The icon box takes weight 1f, so it fills whatever height the one-line label leaves. Its
        // own aspectRatio(1f) then keeps it square within that height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // آیکون در یک کانتینر کوچک
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                backgroundColor.copy(alpha = 0.2f),
                                backgroundColor.copy(alpha = 0.1f)
                            )
                        )
                    )
                    .padding(2.dp),
                contentAlignment = Alignment.Center
            ) {
                // The icon uses the full colour, while the box behind it fades from 20% to 10%
                // alpha of the same colour, so each tile reads as one hue.
                Icon(
                    painter = painterResource(id = icon),
                    contentDescription = text,
                    modifier = Modifier.size(size),
                    tint = backgroundColor
                )
            }

            // متن در پایین
            Text(
                text = text,
                modifier = Modifier
                    .padding(horizontal = 2.dp),
                color = if (isDarkTheme) Color.White else Color(0xFF424242),
                fontSize = fontSize,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

/**
 * Draws a full-height, tappable pill with a gradient background and a vector icon beside a
 * one-line label. Its width comes from the caller's modifier.
 */
@Composable
fun QuickActionButton(
    icon: ImageVector,
    text: String,
    gradient: Brush,
    fontSize: TextUnit,
    iconSize: Dp,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The card container is transparent so the gradient Box inside sets the visible background.
    // fillMaxHeight stretches it to the row height set by the weight in MainPage.
    Card(
        modifier = modifier
            .fillMaxHeight()
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradient),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = text,
                    modifier = Modifier.size(iconSize),
                    tint = MaterialTheme.colorScheme.onSurface
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = text,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = fontSize,
                    fontFamily = vazirmatnMedium,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Draws a tappable column with a drawable icon above a one-line label, both tinted
 * onSurfaceVariant from the theme. The whole padded column responds to taps.
 */
@Composable
fun BottomNavItem(
    iconRes: Int,
    text: String,
    iconSize: Dp,
    fontSize: TextUnit,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .clickable { onClick() }
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = text,
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = fontSize,
            fontFamily = vazirmatnMedium,
            maxLines = 1
        )
    }
}


@PreviewLightDark
@Composable
fun MainPagePreview() {
    // The theme is rendered with no content, so this preview shows only an empty themed surface in
    // light and dark variants.
    QuarivoAppTheme {
        // در اینجا باید NavController فیک بسازی
    }
}

    @Preview(showBackground = true, name = "Small Screen", widthDp = 320, heightDp = 480)
    @Composable
    fun MainPageSmallPreview() {
        // At 320x480 dp this preview would meet the isSmallScreen test on both width and height,
        // but its content is empty like the others.
        QuarivoAppTheme {
            // در اینجا باید NavController فیک بسازی
        }
    }

    @Preview(showBackground = true, name = "Very Small Screen", widthDp = 280, heightDp = 400)
    @Composable
    fun MainPageVerySmallPreview() {
        // At 280x400 dp the size falls below both small-screen thresholds. The theme still renders
        // no screen content.
        QuarivoAppTheme {
            // در اینجا باید NavController فیک بسازی
        }
    }
