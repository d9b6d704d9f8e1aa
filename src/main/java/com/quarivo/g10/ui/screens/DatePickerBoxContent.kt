/*
 * Draws the date picker's 64 dp top bar: a gradient strip with a back arrow at the start and a
 * centred white title. The back arrow stores the current year, month and day as a Triple under the
 * key "selectedDate" in the previous back stack entry's savedStateHandle, then pops the back
 * stack. The selection lives in MutableState objects owned by the caller and shared with the
 * picker panel, so whatever the panel last set is what gets returned.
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
import androidx.compose.runtime.remember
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
 * Holding MutableState rather than plain Ints lets the click lambda read the selection at click
 * time, not when the bar was composed.
 */
internal class DatePickerBoxContent(
    private val primaryGradient: Brush,
    private val navController: NavHostController,
    private val selectedYear: MutableState<Int>,
    private val selectedMonth: MutableState<Int>,
    private val selectedDay: MutableState<Int>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Box(
        modifier = Modifier.fillMaxWidth().height(64.dp).background(primaryGradient),
        contentAlignment = Alignment.TopStart) {
          // Hands the current selection back to the previous screen before leaving.
          val onBackClick =
              remember(navController) {
                // The remember is keyed only on navController, yet the lambda still sends the
                // latest selection because it reads each .value when it runs.
                return@remember {
                  // If there is no previous entry, the safe calls skip the write but the pop below
                  // still runs.
                  navController
                      .previousBackStackEntry
                      ?.savedStateHandle
                      ?.set(
                          "selectedDate",
                          Triple(
                              selectedYear.value,
                              selectedMonth.value,
                              selectedDay.value,
                          ),
                      )
                  // The write must come before the pop, because after popping,
                  // previousBackStackEntry no longer points at the screen that opened the picker.
                  navController.popBackStack()
                  // popBackStack returns Boolean, so this trailing Unit gives the lambda the () ->
                  // Unit type that onClick requires.
                  Unit
                }
              }
          // CenterStart alignment plus 16 dp start padding places the arrow at the leading edge,
          // which flips in right-to-left layouts.
          IconButton(
              onClick = onBackClick,
              modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    tint = Color.White,
                )
              }
          // Centre alignment keeps the title in the middle of the bar whatever width the arrow
          // takes.
          Text(
              text = "انتخاب تاریخ",
              modifier = Modifier.align(Alignment.Center),
              color = Color.White,
              fontSize = 20.sp,
              fontWeight = FontWeight.Bold,
              fontFamily = vazirmatnMedium,
              textAlign = TextAlign.Center,
          )
        }
  }
}
