/*
 * Draws the calendar's header row without holding any state. The shown month and year arrive as
 * parameters, and each arrow only reports the next (year, month) pair through onChangeViewMonth.
 * The caller must store that pair and pass it back for the title to change. Tapping the today chip
 * just calls onTodayClick.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarivo.g10.vazirmatnMedium

/**
 * Top of the calendar: the shown month's name and year between previous/next month arrows, and a
 * button that jumps back to today.
 */
@Composable
fun DatePickerHeader(
    accentColor: Color,
    onTodayClick: () -> Unit,
    infoColor: Color,
    isDark: Boolean,
    currentViewMonth: Int,
    currentViewYear: Int,
    onChangeViewMonth: (Int, Int) -> Unit,
    textColor: Color
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Month 1 steps back to month 12 of the year before, month 12 forward to month 1 of the next.
        IconButton(onClick = {
            if (currentViewMonth == 1) onChangeViewMonth(currentViewYear - 1, 12)
            else onChangeViewMonth(currentViewYear, currentViewMonth - 1)
        }) {
            // AutoMirrored icons flip under a right-to-left layout, so this arrow points right
            // there while still meaning previous month.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "ماه قبل", tint = accentColor)
        }
        // Month 7 of 1403 shows persianMonthName(7), a space and 1403; the year is printed as
        // passed, with no conversion.
        Text(
            text = "${persianMonthName(currentViewMonth)} $currentViewYear",
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = vazirmatnMedium
        )
        // From month 12 of 1403 this sends (1404, 1); from month 5 it sends (1403, 6).
        IconButton(onClick = {
            if (currentViewMonth == 12) onChangeViewMonth(currentViewYear + 1, 1)
            else onChangeViewMonth(currentViewYear, currentViewMonth + 1)
        }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "ماه بعد", tint = accentColor)
        }
        // clip comes before background so the tinted fill gets rounded corners. clickable comes
        // before padding so the padded area is the tap target. The fill is more opaque in dark
        // theme, 0.3 against 0.15.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(infoColor.copy(alpha = if (isDark) 0.3f else 0.15f))
                .clickable(onClick = onTodayClick)
                .padding(horizontal = 12.dp, vertical = 6.dp)
        ) {
            Text(text = "امروز", color = infoColor, fontSize = 12.sp, fontFamily = vazirmatnMedium)
        }
    }
}
