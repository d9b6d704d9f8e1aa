/*
 * Renders a single-line, centered outlined text field for an IMEI, bound to a MutableState the
 * caller owns. Each edit passes through a filter before being written back to that state. The
 * field shows ImeiLabelContent while it is empty.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.quarivo.g10.vazirmatnMedium

@Composable
internal fun ImeiFieldContent(
    textColor: Color,
    isDark: Boolean,
    surfaceColor: Color,
    secondaryTextColor: Color,
    imeiState: MutableState<String>,
) {
    // Reading the state during composition subscribes this composable, so any write to imeiState,
    // whether from the filter below or from the caller, redraws the field with the new text.
    val imei = imeiState.value
    OutlinedTextField(
        value = imei,
        onValueChange =
            remember {
                { text: String ->
                    // Accept only up to 15 digits
                    if (text.length <= 15 && text.all { it.isDigit() }) {
                        // A rejected edit is dropped whole, not trimmed, so pasting 17 digits
                        // leaves the old text in place. An empty string passes because all() is
                        // true when there are no characters, so the field can be cleared.
                        // isDigit() also accepts non-ASCII decimal digits. The lambda is
                        // remembered without keys, so it keeps the imeiState from the first
                        // composition.
                        imeiState.value = text
                    }
                }
            },
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        textStyle = LocalTextStyle.current.copy(color = textColor, fontSize = 14.sp, fontFamily = vazirmatnMedium, textAlign = TextAlign.Center),
        placeholder = { ImeiLabelContent(secondaryTextColor) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = MaterialTheme.shapes.small,
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = surfaceColor,
            unfocusedContainerColor = surfaceColor,
            cursorColor = if (isDark) Color.White else Color.Black,
            focusedIndicatorColor = if (isDark) Color.White else Color.Black,
            unfocusedIndicatorColor = if (isDark) Color.White.copy(alpha = 0.5f) else Color.Black.copy(alpha = 0.5f),
            focusedLabelColor = secondaryTextColor,
            unfocusedLabelColor = secondaryTextColor,
        ),
    )
}
