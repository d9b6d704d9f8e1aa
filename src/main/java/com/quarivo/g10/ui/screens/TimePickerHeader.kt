/*
 * Draws a fixed-height gradient bar with a back button and a centred title. The three MutableState
 * values are read only when the button is clicked, so the hour, minute and second sent back are
 * the latest picks. The receiving screen reads "selectedTime" from its own savedStateHandle as a
 * Triple of Ints.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quarivo.g10.vazirmatnMedium

/**
 * Top bar of the time picker, like the date picker's: its back button hands the picked time to the
 * previous screen as "selectedTime" (hour, minute, second) and closes the picker.
 */
@Composable
fun TimePickerHeader(
    primaryGradient: Brush,
    navController: NavHostController,
    selectedHour: MutableState<Int>,
    selectedMinute: MutableState<Int>,
    selectedSecond: MutableState<Int>
) {
    // The Box lets the button and the title overlap. The title is then centred on the full bar
    // width, and the button's width does not push it aside.
    Box(modifier = Modifier.fillMaxWidth().height(64.dp).background(primaryGradient)) {
        // When there is no previous entry, the safe calls skip the write, and popBackStack still
        // runs. A Triple is Serializable, so the saved state can hold it.
        IconButton(
            onClick = {
                // Written before popBackStack, while previousBackStackEntry is still the caller.
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "selectedTime",
                    Triple(selectedHour.value, selectedMinute.value, selectedSecond.value)
                )
                navController.popBackStack()
            },
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
        ) {
            // The auto-mirrored arrow flips under a right-to-left layout, so it points toward the
            // start edge where the button sits.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = Color.White)
        }
        // The title is aligned to the Box centre, independent of the button anchored at
        // CenterStart.
        Text(
            text = "انتخاب زمان",
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = vazirmatnMedium,
            textAlign = TextAlign.Center
        )
    }
}
