/*
 * Shows a single-line outlined text box bound to a MutableState that the caller owns and reads
 * back as the time zone text. Each keystroke goes through the change handler. It writes to that
 * state only when the new text fits the length limit; otherwise the edit is dropped and the box
 * keeps its old text. The caller supplies the colors, and the cursor and indicators switch between
 * white and black on the isDark flag. TimezoneHint fills the empty box.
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

/**
 * Both width and height fill the parent, so the surrounding layout decides the box's size.
 */
@Composable
internal fun TimezoneInputField(
    textColor: Color,
    isDark: Boolean,
    surfaceColor: Color,
    secondaryTextColor: Color,
    timezoneInput: MutableState<String>
) {
    // The change lambda is remembered without keys, so it keeps the timezoneInput from first
    // composition and later recompositions reuse it.
    OutlinedTextField(
        value = timezoneInput.value,
        onValueChange = remember<(String) -> Unit> {
            { newValue ->
                // At most 6 characters
                if (newValue.length <= 6) {
                    // An over-long edit is rejected whole, not truncated. Pasting 8 characters
                    // into an empty box leaves it empty, while exactly 6 is accepted.
                    timezoneInput.value = newValue
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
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
            unfocusedIndicatorColor = if (isDark) Color.White.copy(alpha = 0.5f) else Color.Black.copy(alpha = 0.5f),
            focusedLabelColor = secondaryTextColor,
            unfocusedLabelColor = secondaryTextColor
        ),
        placeholder = { TimezoneHint(secondaryTextColor) },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Ascii
        ),
        singleLine = true // فقط یک خط
    )
}
