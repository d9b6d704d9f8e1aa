/*
 * Draws a full-screen date picker for the Persian calendar with Jetpack Compose. DatePickerScreen
 * picks brushes and colors by system theme and converts today's Gregorian date to Persian. It
 * keeps the selected and the displayed year, month and day in remembered state. It hands those
 * MutableState objects to a header builder and a panel builder, then invokes the composables they
 * return. ModernPersianDatePicker holds no state: it takes view and selection as plain Ints,
 * reports taps through callbacks, and lays out a Saturday-first day grid computed with an ICU
 * Persian Calendar.
 */
package com.quarivo.g10.ui.screens

import android.icu.util.Calendar
import android.icu.util.ULocale
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import kotlin.math.ceil

/**
 * Year, month and day seed both the selected date and the month shown first. They are read only on
 * first composition, because the remember calls below take no keys, so recomposing with new
 * arguments does not reset them.
 */
@Composable
fun DatePickerScreen(
    navController: NavHostController,
    year: Int,
    month: Int,
    day: Int
) {
    // دریافت context مربوط به اکتیویتی فعلی
    val context = LocalContext.current
    
    // دریافت وضعیت تم دستگاه
    val isDarkTheme = isSystemInDarkTheme()
    
    // Brush برای گرادیان - تنظیم بر اساس تم
    val primaryGradient = if (isDarkTheme) {
        // In the dark theme the header gradient runs between two deeper blues, top to bottom; the
        // light branch uses a brighter pair.
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF1E88E5),  // Blue
                Color(0xFF0D47A1)   // Dark Blue
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF2196F3),  // Blue
                Color(0xFF1976D2)   // Darker Blue
            )
        )
    }
    
    // Brush برای پس‌زمینه کلی - تنظیم بر اساس تم
    val backgroundBrush = if (isDarkTheme) {
        // Background of the outer Column; like every color here it is chosen from
        // isSystemInDarkTheme on each composition.
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF121212),  // Dark Background
                Color(0xFF263238)   // Blue Gray
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFF8F9FA),  // Light Background
                Color(0xFFE3F2FD)   // Light Blue
            )
        )
    }
    
    // رنگ‌های مختلف بر اساس تم
    val cardBackgroundColor = if (isDarkTheme) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = Color(if (isDarkTheme) 0xFF37474F else 0xFFF5F5F5)
    val textColor = if (isDarkTheme) Color.White else Color(0xFF424242)
    val lightText = if (isDarkTheme) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    // accentColor fills the circle behind the selected day, and todayColor reaches the panel as
    // its info color.
    val accentColor = Color(if (isDarkTheme) 0xFF4CAF50 else 0xFF388E3C)  // Green accent
    val todayColor = if (isDarkTheme) Color(0xFF2196F3) else Color(0xFF1976D2)
    
    // تاریخ جاری به شمسی
    val currentDate = Calendar.getInstance(ULocale("en_US@calendar=gregorian"))
    // The date is read through an explicitly Gregorian calendar locale, so the fields stay
    // Gregorian whatever the device locale is.
    val currentYear = currentDate.get(Calendar.YEAR)
    // ICU MONTH is zero-based, so one is added to give the 1..12 month the conversion receives.
    val currentMonth = currentDate.get(Calendar.MONTH) + 1
    val currentDay = currentDate.get(Calendar.DAY_OF_MONTH)
    // If gregorianToPersian returns null, the fixed Triple(1403, 1, 1) is used instead, so the
    // panel always gets a non-null today value.
    val persianTodayDate = gregorianToPersian(currentYear, currentMonth, currentDay) ?: Triple(1403, 1, 1)
    
    // These MutableState objects go to both the header builder and the panel builder, so both read
    // and can write the same selection.
    val selectedYear = remember { mutableStateOf(year) }
    val selectedMonth = remember { mutableStateOf(month) }
    val selectedDay = remember { mutableStateOf(day) }
    
    // تقویم نمایش داده شده (سال و ماه)
    val displayedYear = remember { mutableStateOf(year) }
    // The displayed month is separate from the selection, so paging the view does not move the
    // chosen day; only the panel receives this pair.
    val displayedMonth = remember { mutableStateOf(month) }

    // The header sits on top, and a padded box holding the calendar card takes the remaining
    // height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top
    ) {
        // هدر صفحه
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // DatePickerBoxContent returns a composable lambda that the trailing () invokes at
            // once, inside a provider that forces left-to-right layout.
            DatePickerBoxContent(
                primaryGradient = primaryGradient,
                navController = navController,
                selectedYear = selectedYear,
                selectedMonth = selectedMonth,
                selectedDay = selectedDay
            )()
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {

            // The card's weight of 0.97 and the trailing Spacer's 0.03 split this column's height,
            // leaving a small gap below the card.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                // محتوای تقویم
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.97f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // Clipping to the card's 16dp radius keeps the content's corners flush with
                    // the card before the inner padding is applied.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // With left-to-right forced, the panel's first grid column sits at the
                        // left even when the app runs in a right-to-left locale, so the
                        // Saturday-first order set in code holds.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            // The panel receives today's Persian date and both state pairs; like
                            // the header, the builder's result is invoked immediately.
                            DatePickerPanelContent(
                                navController = navController,
                                todayP = persianTodayDate,
                                isDark = isDarkTheme,
                                accentColor = accentColor,
                                infoColor = todayColor,
                                textColor = textColor,
                                currentViewYear = displayedYear,
                                currentViewMonth = displayedMonth,
                                selectedYear = selectedYear,
                                selectedMonth = selectedMonth,
                                selectedDay = selectedDay
                            )()
                        }
                    }
                }
                // Takes the remaining 0.03 weight so the card does not touch the bottom edge.
                Spacer(modifier = Modifier.weight(0.03f))

            }
        }
    }
}

/**
 * All state belongs to the caller: changes leave through onSelectDay(year, month, day),
 * onChangeViewMonth(year, month) and onTodayClick. Months are 1-based in every parameter.
 */
@Composable
fun ModernPersianDatePicker(
    currentViewYear: Int,
    currentViewMonth: Int,
    selectedYear: Int,
    selectedMonth: Int,
    selectedDay: Int,
    onSelectDay: (Int, Int, Int) -> Unit,
    onChangeViewMonth: (Int, Int) -> Unit,
    onTodayClick: () -> Unit,
    isDark: Boolean,
    accentColor: Color,
    infoColor: Color,
    textColor: Color
) {
    // Split into a header with weight 0.15, a 1dp divider and the grid area with weight 0.85.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // بخش بالایی: نام ماه/سال و دسترسی به امروز
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(0.15f)) {
            // The header receives the viewed month and year plus the month-change and today
            // callbacks.
            DatePickerHeader(
                accentColor = accentColor,
                onTodayClick = onTodayClick,
                infoColor = infoColor,
                isDark = isDark,
                currentViewMonth = currentViewMonth,
                currentViewYear = currentViewYear,
                onChangeViewMonth = onChangeViewMonth,
                textColor = textColor
            )

        }

        // جداکننده ظریف
        val lineColor = if (isDark) Color.White.copy(alpha = 0.2f) else Color.Black.copy(alpha = 0.1f)
        // The divider uses a translucent white or black, so it shows on either theme.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(lineColor)
        )
        
        // بخش اصلی تقویم

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.85f)
                .padding(horizontal = 0.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // هدر روزهای هفته
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top

            ) {
                // The initials start with Saturday, so index i matches the column offset computed
                // below; index 6 is Friday and is drawn in red.
                val weekDays = listOf("ش", "ی", "د", "س", "چ", "پ", "ج")
                weekDays.forEachIndexed { index, day ->
                    val isFriday = index == 6
                    // Weight 1f with aspect ratio 1 gives header cells the same width as day
                    // cells, so the columns line up.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .padding(1.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = day,
                            color = if (isFriday) Color(0xFFF44336) else textColor,
                            fontWeight = FontWeight.Medium,
                            fontFamily = vazirmatnMedium,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(2.dp))
            
            // روزهای ماه
            val persianCalendar = Calendar.getInstance(ULocale("fa_IR@calendar=persian"))
            // The calendar keyword makes YEAR, MONTH and DAY_OF_MONTH Persian fields; MONTH is set
            // zero-based from the 1-based view month.
            persianCalendar.set(Calendar.YEAR, currentViewYear)
            persianCalendar.set(Calendar.MONTH, currentViewMonth - 1) // In Java Calendar, months are 0-indexed
            // Day one is pinned so that DAY_OF_WEEK gives the weekday on which the month begins.
            // ICU numbers Sunday 1 through Saturday 7, so % 7 turns Saturday into 0 and Friday
            // into 6, matching the header.
            persianCalendar.set(Calendar.DAY_OF_MONTH, 1)
            
            // شناسایی روز اول ماه در تقویم شمسی
            val firstDayOfWeek = persianCalendar.get(Calendar.DAY_OF_WEEK) % 7
            
            // محاسبه تعداد روزهای ماه
            val maxDays = persianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            
            // تعداد هفته‌ها برای نمایش
            val totalWeeks = ceil((firstDayOfWeek + maxDays) / 7.0).toInt()
            
            // ساخت قالب تقویم (سطرها)
            for (week in 0 until totalWeeks) {
                // There is one row per week, totalWeeks = ceil((offset + days) / 7). A 31-day
                // month starting on Tuesday (offset 3) needs ceil(34 / 7) = 5 rows. Rows share the
                // height equally through weight 1f.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 0.dp, vertical = 1.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // ستون‌های هر روز در هفته
                    for (day in 0..6) {
                        // The offset is subtracted to turn a column into a day number. With offset
                        // 3, week 0 column 3 gives 1, column 2 gives 0 (blank), and week 4 column
                        // 5 gives 31.
                        val dayIndex = week * 7 + day - firstDayOfWeek + 1
                        
                        // Inside each cell, the click lambda is remembered keyed on the callback,
                        // view year, view month and day number, so a new lambda is built when the
                        // view moves to another month and a tap never reports a stale date.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .padding(1.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Indices outside 1..maxDays are padding before the first day or after
                            // the last, drawn as empty Spacers to keep the grid aligned. A day is
                            // highlighted only when year, month and day all match the selection,
                            // so the same number in another month stays plain.
                            if (dayIndex in 1..maxDays) {
                                // محاسبه آیا این روز همان روز انتخاب شده است
                                val isSelected = dayIndex == selectedDay && 
                                                currentViewMonth == selectedMonth && 
                                                currentViewYear == selectedYear

                                // اتصال به کلیک روی روز در وضعیت جاری نما (محاسبه یک‌بار)
                                val onClick = remember(onSelectDay, currentViewYear, currentViewMonth, dayIndex) {
                                    { onSelectDay(currentViewYear, currentViewMonth, dayIndex) }
                                }

                                // نمای روز
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(CircleShape)
                                        .background(
                                            if (isSelected) accentColor 
                                            else Color.Transparent
                                        )
                                        .clickable(onClick = onClick),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // On the accent circle the selected number switches to white
                                    // and bold.
                                    Text(
                                        text = "$dayIndex",
                                        color = if (isSelected) Color.White else textColor,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                        fontFamily = vazirmatnMedium,
                                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)

                                    )
                                }
                            } else {
                                // روزهای خالی برای پر کردن تقویم
                                Spacer(
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        }
                    }
                }
            }
        }

    }
}

/**
 * Renders the screen at Persian 1404/1/1 on a phone profile; a NavController from
 * rememberNavController fills the required parameter.
 */
@Preview(showBackground = true, device = "id:pixel_6_pro")
@Composable
fun DatePickerScreenPreview() {
    // The app theme wraps the screen so MaterialTheme typography used by the day labels applies.
    QuarivoAppTheme {
        val navController = rememberNavController()
        DatePickerScreen(
            navController = navController,
            year = 1404,
            month = 1,
            day = 1
        )
    }
}

/**
 * Renders the same screen on a short 600 by 400 dp spec, which shows how the weighted rows and
 * square cells fit when height is scarce.
 */
@Preview(showBackground = true, device = "spec:width=600dp,height=400dp,dpi=280")
@Composable
fun DatePickerScreenSmallPreview() {
    QuarivoAppTheme {
        val navController = rememberNavController()
        DatePickerScreen(
            navController = navController,
            year = 1404,
            month = 1,
            day = 1
        )
    }
}
