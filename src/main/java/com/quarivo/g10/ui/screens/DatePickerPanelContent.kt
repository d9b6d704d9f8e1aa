/*
 * Feeds the shared view-month and selection states into ModernPersianDatePicker and supplies its
 * three callbacks. Picking a day writes the selection, returns it to the previous screen under
 * "selectedDate" and pops. Changing the visible month touches only the view state. The today
 * action resets both selection and view to todayP and stays on this screen.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import kotlin.Triple

internal class DatePickerPanelContent(
    private val navController: NavHostController,
    private val todayP: Triple<Int, Int, Int>,
    private val isDark: Boolean,
    private val accentColor: Color,
    private val infoColor: Color,
    private val textColor: Color,
    private val currentViewYear: MutableState<Int>,
    private val currentViewMonth: MutableState<Int>,
    private val selectedYear: MutableState<Int>,
    private val selectedMonth: MutableState<Int>,
    private val selectedDay: MutableState<Int>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The remembered lambda only forwards to the private onDateSelected, so the navigation logic
    // stays in one place.
    val onDateSelected =
        remember(navController) {
          return@remember { y: Int, m: Int, d: Int -> this.onDateSelected(y, m, d) }
        }
    // This changes only what month is shown, never the selection, so browsing months never returns
    // a date.
    val onViewChanged = remember {
      return@remember { newYear: Int, newMonth: Int ->
        currentViewYear.value = newYear
        currentViewMonth.value = newMonth
        Unit
      }
    }
    // Jumps both the selection and the visible month back to today.
    val onReset =
        remember(todayP) {
          // Keying remember on todayP rebuilds the reset lambda whenever a different today triple
          // is passed in.
          return@remember {
            selectedYear.value = todayP.first
            selectedMonth.value = todayP.second
            selectedDay.value = todayP.third
            currentViewYear.value = todayP.first
            currentViewMonth.value = todayP.second
            Unit
          }
        }
    ModernPersianDatePicker(
        currentViewYear = currentViewYear.value,
        currentViewMonth = currentViewMonth.value,
        selectedYear = selectedYear.value,
        selectedMonth = selectedMonth.value,
        selectedDay = selectedDay.value,
        onSelectDay = onDateSelected,
        onChangeViewMonth = onViewChanged,
        onTodayClick = onReset,
        isDark = isDark,
        accentColor = accentColor,
        infoColor = infoColor,
        textColor = textColor,
    )
  }

  /**
   * For example, picking (1403, 5, 12) sets the three selection states to those values, stores
   * Triple(1403, 5, 12) for the caller, and then closes the picker.
   */
  private fun onDateSelected(y: Int, m: Int, d: Int) {
    selectedYear.value = y
    selectedMonth.value = m
    selectedDay.value = d
    // This uses the same key and Triple shape as the top bar's back arrow, so the caller reads one
    // result whichever way the picker closes.
    navController.previousBackStackEntry?.savedStateHandle?.set("selectedDate", Triple(y, m, d))
    // The pop must follow the write; otherwise the result would land on the wrong back stack
    // entry.
    navController.popBackStack()
  }
}
