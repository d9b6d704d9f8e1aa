/*
 * Renders a numeric password field, bound to a caller-owned MutableState<String>. Each proposed
 * edit passes through a digit-and-length gate in onValueChange, and rejected edits leave the state
 * and the display untouched. Keyboard, style and colors are built on each recomposition, the same
 * way as in the IMEI and device-name fields.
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
 * passwordState belongs to the caller. The constructor colors only affect appearance, and isDark
 * only selects the cursor color.
 */
internal class EnterImeiScreenPasswordField(private val textColor: Color, private val isDark: Boolean, private val surfaceColor: Color, private val secondaryTextColor: Color, private val passwordState: MutableState<String>) {
  /**
   * The placeholder content comes from PasswordLabelContent, given the secondary color; the lambda
   * is created once per instance.
   */
  private val passwordPlaceholder: @Composable () -> Unit = { PasswordLabelContent(secondaryTextColor) }

  @Composable
  operator fun invoke() {
          // Assigning through this delegate updates the caller's state and triggers recomposition.
          var password by passwordState
    // NumberPassword requests a numeric keypad. Only the filter below enforces digits.
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
    val textStyle = LocalTextStyle.current.copy(
        color = textColor,
        fontSize = 14.sp,
        fontFamily = vazirmatnMedium,
        textAlign = TextAlign.Center
    )
    // Empty text passes all(), so deleting every digit is allowed. Char.isDigit also counts
    // non-ASCII Unicode digits.
    OutlinedTextField(
        value = password,
        onValueChange = {
            // Accept only digits, at most 6 of them
            if (it.all(Char::isDigit) && it.length <= 6) {
                // Example: "12345" plus "6" is stored. A seventh digit, or any letter, leaves the
                // previous value in place.
                password = it
            }
        },
        modifier = Modifier.fillMaxWidth(),
        placeholder = passwordPlaceholder,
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
