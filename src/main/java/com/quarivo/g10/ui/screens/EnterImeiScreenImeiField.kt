/*
 * Renders the IMEI entry field, bound to a caller-owned MutableState<String>. onValueChange works
 * as a gate: the proposed text is stored only if it passes the digit and length check, otherwise
 * the state and the displayed text stay unchanged. Styling and colors match the device-name and
 * password fields of the same screen.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import com.quarivo.g10.vazirmatnMedium

/**
 * imeiState belongs to the caller; it holds only text that passed the filter below.
 */
internal class EnterImeiScreenImeiField(private val textColor: Color, private val isDark: Boolean, private val surfaceColor: Color, private val secondaryTextColor: Color, private val imeiState: MutableState<String>) {
  /**
   * The placeholder content comes from ImeiLabelContent, given the secondary color; the lambda is
   * created once per instance.
   */
  private val imeiPlaceholder: @Composable () -> Unit = { ImeiLabelContent(secondaryTextColor) }

  @Composable
  operator fun invoke() {
          // Reading through the delegate subscribes this composable to the state; assigning to it
          // writes back into the caller's state.
          var imei by imeiState
    // The number keyboard is only a hint, so the filter below is what actually rejects other
    // input.
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    val textStyle = LocalTextStyle.current.copy(
        color = textColor,
        fontSize = 14.sp,
        fontFamily = vazirmatnMedium,
        textAlign = TextAlign.Center
    )
    // all() is true on an empty string, so clearing the field is accepted. Char.isDigit also
    // accepts Unicode digits beyond ASCII 0-9.
    OutlinedTextField(
        value = imei,
        onValueChange = {
            // Accept only digits, at most 15 of them
            if (it.all(Char::isDigit) && it.length <= 15) {
                // Example: a 14-digit value plus one digit gives 15 and is stored. A 16th digit,
                // or a paste containing a dash, is rejected as a whole.
                imei = it
            }
        },
        modifier = Modifier.fillMaxWidth(),
        placeholder = imeiPlaceholder,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        textStyle = textStyle,
        shape = MaterialTheme.shapes.small,
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = surfaceColor,
            unfocusedContainerColor = surfaceColor,
            cursorColor = if (isDark) Color.White else Color.Black,
            focusedLabelColor = secondaryTextColor,
            unfocusedLabelColor = secondaryTextColor
        )
    )
  }
}
