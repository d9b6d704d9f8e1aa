/*
 * Draws a single-line, centered numeric text field tied to a caller-owned MutableState<String>,
 * with colors that follow light or dark theme. Colors and the state are captured at construction,
 * and the field is drawn when the instance is invoked. An edit is written to the state only if it
 * passes the filter; otherwise the keystroke is dropped and the old text stays. While the state is
 * empty, a hint appears in the secondary color.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * This class keeps no state of its own. The caller owns speedInput, reads the entered text from it
 * and can clear it.
 */
internal class SpeedInputField(
    private val textColor: Color,
    private val isDark: Boolean,
    private val surfaceColor: Color,
    private val secondaryTextColor: Color,
    private val speedInput: MutableState<String>
) {
    /**
     * As an operator, this lets a composable draw the field by calling an instance like a
     * function, as field().
     */
    @Composable
    operator fun invoke() {
        // The filter checks only length and characters. Example: "12" plus "3" stores "123", but a
        // fourth digit or a pasted "1a" is dropped. An empty string passes, because all() is true
        // on it, which brings the placeholder back. The cursor and outline are white on dark and
        // black on light, and the unfocused outline uses half alpha.
        OutlinedTextField(
            value = speedInput.value,
            onValueChange = remember {
                { v: String ->
                    // Accept at most three digits
                    if (v.length <= 3 && v.all { it.isDigit() }) speedInput.value = v
                }
            },
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            placeholder = { SpeedWarningPlaceholder(secondaryTextColor) },
            textStyle = LocalTextStyle.current.copy(
                color = textColor,
                fontSize = 14.sp,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center
            ),
            shape = MaterialTheme.shapes.small,
            colors = TextFieldDefaults.colors(
                focusedTextColor = textColor,
                unfocusedTextColor = textColor,
                focusedContainerColor = surfaceColor,
                unfocusedContainerColor = surfaceColor,
                cursorColor = if (isDark) Color.White else Color.Black,
                focusedIndicatorColor = if (isDark) Color.White else Color.Black,
                unfocusedIndicatorColor = (if (isDark) Color.White else Color.Black).copy(alpha = 0.5f),
                focusedLabelColor = secondaryTextColor,
                unfocusedLabelColor = secondaryTextColor
            )
        )
    }
}

/** Placeholder for the speed field, shown while it is empty. */
@Composable
private fun SpeedWarningPlaceholder(secondaryTextColor: Color) {
    // The hint uses 12sp regular type against 14sp medium for the value, centered across the full
    // width like the entered text.
    Text(
        text = "سرعت (20 تا 999 کیلومتر بر ساعت)",
        modifier = Modifier.fillMaxWidth(),
        color = secondaryTextColor,
        fontSize = 12.sp,
        fontFamily = vazirmatnRegular,
        textAlign = TextAlign.Center
    )
}
