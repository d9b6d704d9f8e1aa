/*
 * Draws a single-line, centred text field with a phone keyboard for an admin number, bound to a
 * MutableState that the caller owns. Each recomposition reads the current value from that state,
 * and each accepted edit writes back into it, so the caller sees every change. Colours follow the
 * dark-mode flag and the colours passed at construction, and the placeholder is drawn by
 * ChangeAdminNumberLabel.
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

internal class ChangeAdminInputContent(
    private val textColor: Color,
    private val isDark: Boolean,
    private val surfaceColor: Color,
    private val secondaryTextColor: Color,
    private val adminNumberInput: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Reading the state value here makes this composable recompose whenever anyone writes to
        // adminNumberInput.
        val adminNumber = adminNumberInput.value
        val phoneNumberKeyboard = KeyboardOptions(keyboardType = KeyboardType.Phone)
        val textStyle = LocalTextStyle.current.copy(
            color = textColor,
            fontSize = 14.sp,
            fontFamily = vazirmatnMedium,
            textAlign = TextAlign.Center
        )
        val modifier = Modifier.fillMaxWidth().fillMaxHeight()
        val shape = MaterialTheme.shapes.small
        // The cursor and focused underline are white in dark mode and black otherwise, and the
        // unfocused underline uses that same colour at half opacity.
        val defaultTextFieldColors = TextFieldDefaults.colors(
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
        
        val placeholder: @Composable () -> Unit = {
            ChangeAdminNumberLabel(secondaryTextColor)
        }
        
        // The lambda is remembered without keys, so recompositions reuse one callback instead of
        // creating a new one each time.
        val onAdminNumberChange = remember<(String) -> Unit> {
            { input ->
                // Input longer than 16 characters is ignored
                if (input.length <= 16) {
                    // An over-long edit is dropped whole, not cut down: pasting 17 characters
                    // leaves the old value, while exactly 16 characters is accepted.
                    adminNumberInput.value = input
                }
            }
        }
        
        // The field fills all the width and height it is given, so the parent sets its size.
        OutlinedTextField(
            value = adminNumber,
            onValueChange = onAdminNumberChange,
            modifier = modifier,
            enabled = true,
            readOnly = false,
            textStyle = textStyle,
            placeholder = placeholder,
            isError = false,
            keyboardOptions = phoneNumberKeyboard,
            singleLine = true,
            shape = shape,
            colors = defaultTextFieldColors
        )
    }
}
