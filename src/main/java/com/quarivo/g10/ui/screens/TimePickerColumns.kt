/*
 * Shows three side-by-side picker columns for hours, minutes and seconds. Each column reads its
 * selection from a MutableState that the caller owns and writes the new pick back through
 * onValueChange. Because the caller holds that state, the chosen time outlives this row's
 * recomposition and can be read elsewhere. Colors and the dark flag pass unchanged to every
 * column.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun TimePickerColumns(
    isDark: Boolean,
    accentColor: Color,
    textColor: Color,
    selectedHour: MutableState<Int>,
    selectedMinute: MutableState<Int>,
    selectedSecond: MutableState<Int>
) {
    // The row is 90% of the parent width and its height follows a 4:3 ratio. For example, a
    // 400-wide parent gives a row 360 wide and 270 tall.
    Row(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .aspectRatio(4f / 3f),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Hours use the 24-hour range 0 to 23.
        ModernTimePickerColumn(
            values = (0..23).toList(),
            selectedValue = selectedHour.value,
            suffix = "ساعت",
            onValueChange = { selectedHour.value = it },
            isDark = isDark,
            accentColor = accentColor,
            textColor = textColor
        )

        ModernTimePickerColumn(
            values = (0..59).toList(),
            selectedValue = selectedMinute.value,
            suffix = "دقیقه",
            onValueChange = { selectedMinute.value = it },
            isDark = isDark,
            accentColor = accentColor,
            textColor = textColor
        )

        // Seconds offer only four choices, in steps of 15.
        ModernTimePickerColumn(
            values = listOf(0, 15, 30, 45),
            selectedValue = selectedSecond.value,
            suffix = "ثانیه",
            onValueChange = { selectedSecond.value = it },
            isDark = isDark,
            accentColor = accentColor,
            textColor = textColor
        )
    }
}
