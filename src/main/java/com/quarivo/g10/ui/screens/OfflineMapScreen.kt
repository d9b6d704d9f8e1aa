/*
 * Lets the user pick a moment on the Persian calendar and sends it as a text command to the SIM
 * number of the selected device. The chosen date and time live in saveable state and are edited on
 * separate picker destinations reached by route. Their results come back through the current back
 * stack entry's saved state handle. On the action tap, the Persian date is converted to Gregorian
 * and formatted into a Gps-prefixed, dash-separated string, then sent with SmsManager. If SEND_SMS
 * is not yet granted, the recipient and message wait in state until the permission callback runs.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import android.icu.util.Calendar
import android.icu.util.ULocale
import android.telephony.SmsManager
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
import androidx.lifecycle.Observer
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

/**
 * Owns the selected date and time, wires the picker results back into them, and builds and sends
 * the command when the action button is tapped.
 */
@Composable
fun OfflineMapScreen(navController: NavHostController) {
    // Captured once and reused inside click and permission callbacks for toasts, the preferences
    // lookup, the permission check and sending.
    val ctx = LocalContext.current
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
    val cardBackground = if (isDark) Color(0xFF2D2D2D) else Color.White
    val infoCardBackground = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textPrimary = if (isDark) Color.White else Color(0xFF424242)
    val textSecondary = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentOrange = Color(if (isDark) 0xFFFF9800 else 0xFFF57C00)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // permission launcher & pending message state
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    // Both pending values are written together just before the permission request and read
    // together in its callback.
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // When permission is granted, sends the parked message only if both pending values are
    // present, then clears them so a later grant cannot resend an old command.
    val smsPermissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            if (granted) {
                // Copied into locals because delegated state properties cannot be smart-cast after
                // the null check.
                val recipient = pendingRecipient
                val message = pendingMessage
                if (recipient != null && message != null) {
                    sendSms(ctx, recipient, message)
                    pendingRecipient = null
                    pendingMessage = null
                }
            } else {
                // On denial nothing is sent and only a long toast is shown.
                Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
            }
        }
    )

    // default date = today (converted to Persian)
    val todayG = Calendar.getInstance(ULocale("en_US@calendar=gregorian"))
    // The Gregorian calendar is requested explicitly so today's fields do not depend on the device
    // locale's calendar; MONTH is zero-based, hence the +1. The Elvis default applies only when
    // the converter returns null.
    val todayP = gregorianToPersian(todayG.get(Calendar.YEAR), todayG.get(Calendar.MONTH) + 1, todayG.get(Calendar.DAY_OF_MONTH))
        ?: Triple(1403, 1, 1) // fallback

    // state
    var selectedYear by rememberSaveable { mutableStateOf(todayP.first) }
    // rememberSaveable means today's converted date seeds the state only on first composition;
    // afterwards the picks survive rotation and round trips to the picker destinations.
    var selectedMonth by rememberSaveable { mutableStateOf(todayP.second) }
    var selectedDay by rememberSaveable { mutableStateOf(todayP.third) }
    // The time defaults to 09:00:00 rather than the current time.
    var selectedHour by rememberSaveable { mutableStateOf(9) }
    var selectedMinute by rememberSaveable { mutableStateOf(0) }
    var selectedSecond by rememberSaveable { mutableStateOf(0) }

    // receive results from picker screens
    val selectedDateResult by produceState<Triple<Int, Int, Int>?>(null, navController.currentBackStackEntry) {
        // This observer pushes every value stored under "selectedDate" into the produced state.
        // The producer restarts whenever the current back stack entry changes; each run removes its
        // observer when it ends, so only the current entry is observed.
        val liveData = navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Triple<Int, Int, Int>>("selectedDate")
        val observer = Observer<Triple<Int, Int, Int>> { result -> value = result }
        liveData?.observeForever(observer)
        awaitDispose { liveData?.removeObserver(observer) }
    }
    // Copies a returned date into the selection, then writes null back under the same key. The
    // observer then emits null, which the let skips, so the same result is not applied twice and
    // an identical later pick still counts as a change.
    LaunchedEffect(selectedDateResult) {
        selectedDateResult?.let { result ->
            selectedYear = result.first
            selectedMonth = result.second
            selectedDay = result.third
            navController.currentBackStackEntry?.savedStateHandle?.set("selectedDate", null)
        }
    }

    // Same pattern as the date result, observing the time triple (hour, minute, second) under its
    // own key.
    val selectedTimeResult by produceState<Triple<Int, Int, Int>?>(null, navController.currentBackStackEntry) {
        val liveData = navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Triple<Int, Int, Int>>("selectedTime")
        val observer = Observer<Triple<Int, Int, Int>> { result -> value = result }
        liveData?.observeForever(observer)
        awaitDispose { liveData?.removeObserver(observer) }
    }
    // Applies a returned time, then resets the key to null for the same reason as the date
    // handler.
    LaunchedEffect(selectedTimeResult) {
        selectedTimeResult?.let { result ->
            selectedHour = result.first
            selectedMinute = result.second
            selectedSecond = result.third
            navController.currentBackStackEntry?.savedStateHandle?.set("selectedTime", null)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // header (force LTR)
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The header is laid out left-to-right so the back button sits on the left and the
            // title stays centred regardless of the content direction.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Pops this screen off the back stack.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
                ) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "بازگشت", tint = Color.White)
                }

                Text(
                    text = "جستجوی موقعیت در حافظه",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // content
        Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            // The vertical weights 0.64, 0.03, 0.30 and 0.03 add up to 1.0, so the info card, gaps
            // and button block share the full height in those proportions.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Info card (top)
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
                        // The info text is laid out right-to-left, unlike the header.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            OfflineMapInfoContent(textPrimary, accentOrange)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))

                // Selection buttons + action
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Each of the three buttons has weight 1f. They split this 30% slice into
                    // equal heights after the two 12dp gaps.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // date selection
                        OfflineMapSelectionButton(
                            text = "${selectedDay} ${persianMonthName(selectedMonth)} $selectedYear",
                            onClick = {
                                navController.navigate("date_picker/${selectedYear}/${selectedMonth}/${selectedDay}")
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = Color(0xFF2196F3)
                        )

                        // time selection
                        OfflineMapSelectionButton(
                            text = "${selectedHour.toString().padStart(2,'0')}:${selectedMinute.toString().padStart(2,'0')}:${selectedSecond.toString().padStart(2,'0')}",
                            onClick = {
                                navController.navigate("time_picker/${selectedHour}/${selectedMinute}/${selectedSecond}")
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = Color(0xFF2196F3)
                        )

                        // action button -> building message and sending
                        OfflineMapActionButton(
                            text = "جستجو در حافظه داخلی",
                            onClick = {
                                // convert chosen Persian date to Gregorian
                                val gregorian = persianToGregorian(selectedYear, selectedMonth, selectedDay)
                                if (gregorian == null) {
                                    // persianToGregorian returns null when the fields roll over,
                                    // for example day 30 of month 12 in a common year.
                                    Toast.makeText(ctx, "تاریخ انتخاب شده معتبر نیست.", Toast.LENGTH_LONG).show()
                                    // Exits only the click lambda. For a valid pick such as
                                    // Persian 1403/1/1 at 9:00:00, the conversion gives 2024-03-20
                                    // and the message becomes Gps-2024-03-20-09-00-00.
                                    return@OfflineMapActionButton
                                }
                                val (gyear, gmonth, gday) = gregorian

                                // build message: Gps-yyyy-MM-dd-HH-mm-ss
                                val message = "Gps-$gyear-${gmonth.toString().padStart(2,'0')}-${gday.toString().padStart(2,'0')}-${selectedHour.toString().padStart(2,'0')}-${selectedMinute.toString().padStart(2,'0')}-${selectedSecond.toString().padStart(2,'0')}"

                                // get selected mobile (from SharedPreferences -> matches QUARIVO_LIST)
                                val recipient = getSelectedMobile(ctx)

                                if (recipient == null) {
                                    // Reached when no device is selected, the device list is
                                    // absent or unparsable, or the matching device has no SIM
                                    // number.
                                    Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
                                    return@OfflineMapActionButton
                                }

                                // check permission and send or request
                                if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.SEND_SMS)
                                    == PackageManager.PERMISSION_GRANTED) {
                                    // With permission already held, the command is sent
                                    // immediately without going through the pending state.
                                    sendSms(ctx, recipient, message)
                                } else {
                                    // request permission
                                    pendingRecipient = recipient
                                    pendingMessage = message
                                    // The launcher callback finishes the send. Until then, the
                                    // parked recipient and message are what it will use.
                                    smsPermissionLauncher.launch(android.Manifest.permission.SEND_SMS)
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            accentColor = accentColor
                        )
                    }
                }

                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * A card-styled button whose whole surface is clickable through the full-size inner Box. The label
 * is limited to one line, so a long date string is clipped rather than wrapped.
 */
@Composable
fun OfflineMapSelectionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    buttonColor: Color
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, shape = RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = buttonColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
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
 * Same construction as the selection button, but filled with the accent colour and allowing the
 * label two lines.
 */
@Composable
fun OfflineMapActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, shape = RoundedCornerShape(12.dp), clip = false)
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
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
                maxLines = 2
            )
        }
    }
}

// -----------------------
// Conversion helpers & utils
// -----------------------

// Convert Gregorian -> Persian (jalali)
fun gregorianToPersian(gYear: Int, gMonth: Int, gDay: Int): Triple<Int, Int, Int>? {
    // ICU calendars are lenient, so out-of-range fields roll over rather than fail. Re-reading the
    // fields detects this. For example, (2023, 2, 30) rolls to 2 March, MONTH reads 3, and the
    // function returns null.
    val gCal = Calendar.getInstance(ULocale("en_US@calendar=gregorian"))
    gCal.set(Calendar.YEAR, gYear)
    gCal.set(Calendar.MONTH, gMonth - 1)
    gCal.set(Calendar.DAY_OF_MONTH, gDay)
    if (gCal.get(Calendar.YEAR) != gYear || gCal.get(Calendar.MONTH) + 1 != gMonth || gCal.get(Calendar.DAY_OF_MONTH) != gDay) {
        return null
    }
    // The same instant is read through the Persian calendar. The time of day from getInstance
    // carries along, and both calendars use the default time zone.
    val pCal = Calendar.getInstance(ULocale("fa_IR@calendar=persian"))
    pCal.timeInMillis = gCal.timeInMillis
    return Triple(pCal.get(Calendar.YEAR), pCal.get(Calendar.MONTH) + 1, pCal.get(Calendar.DAY_OF_MONTH))
}

// Convert Persian -> Gregorian
fun persianToGregorian(pYear: Int, pMonth: Int, pDay: Int): Triple<Int, Int, Int>? {
    // Mirrors gregorianToPersian: sets the Persian fields, rejects any date that rolled over, then
    // reads the same instant as Gregorian.
    val pCal = Calendar.getInstance(ULocale("fa_IR@calendar=persian"))
    // set fields explicitly
    pCal.set(Calendar.YEAR, pYear)
    pCal.set(Calendar.MONTH, pMonth - 1)
    pCal.set(Calendar.DAY_OF_MONTH, pDay)
    // validate by re-reading
    if (pCal.get(Calendar.YEAR) != pYear || pCal.get(Calendar.MONTH) + 1 != pMonth || pCal.get(Calendar.DAY_OF_MONTH) != pDay) {
        return null
    }
    val gCal = Calendar.getInstance(ULocale("en_US@calendar=gregorian"))
    gCal.timeInMillis = pCal.timeInMillis
    return Triple(gCal.get(Calendar.YEAR), gCal.get(Calendar.MONTH) + 1, gCal.get(Calendar.DAY_OF_MONTH))
}

/**
 * Maps a 1-based Persian month number to its name; a month outside 1..12 throws
 * IndexOutOfBoundsException.
 */
fun persianMonthName(month: Int): String {
    val names = listOf(
        "فروردین", "اردیبهشت", "خرداد",
        "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر",
        "دی", "بهمن", "اسفند"
    )
    return names[month - 1]
}

// read mobile number from SharedPreferences based on QUARIVO_SELECTED (IMEI)
private fun getSelectedMobile(ctx: Context): String? {
    // Looks up the SIM number of the device whose IMEI is stored as the current selection.
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    // A missing selection or missing device list yields null before any parsing.
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null

    // TypeToken keeps the generic element type so Gson builds Device objects instead of untyped
    // maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // Any parse failure yields null instead of propagating to the click handler.
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }

    // Takes the first device whose imei equals the stored selection; sim_card itself may be null.
    val found = list.find { it.imei == selectedImei }
    return found?.sim_card
}

// send SMS safely
private fun sendSms(ctx: Context, recipient: String, message: String) {
    // No sent or delivery intents are passed, so the success toast confirms only that the message
    // was handed to SmsManager. Any exception from that hand-off is caught and its message is
    // shown in a long toast.
    try {
        val sms = SmsManager.getDefault()
        sms.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

// Previews

@Preview(showSystemUi = true, showBackground = true)
@Composable
fun OfflineMapScreenPreview() {
    // Uses a fresh nav controller with no back stack entry, so both result states stay null and
    // the screen shows today's date and 09:00:00.
    QuarivoAppTheme {
        OfflineMapScreen(rememberNavController())
    }
}

/**
 * Renders the same screen at 320×480 dp to check that the weighted layout still fits on a small
 * display.
 */
@Preview(
    showSystemUi = true,
    showBackground = true,
    widthDp = 320,
    heightDp = 480,
    name = "Small Screen"
)
@Composable
fun OfflineMapScreenSmallPreview() {
    QuarivoAppTheme {
        OfflineMapScreen(rememberNavController())
    }
}
