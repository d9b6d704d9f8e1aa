/*
 * Draws the phone-number entry box for the change-user screen. It reads and writes a MutableState
 * owned by the caller, so the typed number lives outside this composable and survives only as long
 * as the caller keeps it. Cursor and outline colours switch between white and black on isDark, the
 * placeholder is ChangeUserScreenNumberLabel, and any edit longer than 16 characters is dropped.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.quarivo.g10.vazirmatnMedium

/**
 * فیلد ورود شماره
 */
@Composable
internal fun ChangeUserScreenInputField(textColor: Color, isDark: Boolean, surfaceColor: Color, secondaryTextColor: Color, userNumberInput: MutableState<String>) {
            val value = userNumberInput.value
            // The Phone keyboard type only picks the soft keyboard layout and does not filter
            // characters, so pasted non-digits can still reach the state.
            val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            val textStyle = LocalTextStyle.current.copy(
                color = textColor,
                fontSize = 14.sp,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center
            )
            val modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
            val shape = MaterialTheme.shapes.small
            // The unfocused outline uses the same white or black as the focused one at half alpha,
            // so focus shows as the outline becoming fully opaque.
            val colors = TextFieldDefaults.colors(
                focusedTextColor = textColor,
                unfocusedTextColor = textColor,
                focusedContainerColor = surfaceColor,
                unfocusedContainerColor = surfaceColor,
                cursorColor = if (isDark) Color.White else Color.Black,
                focusedIndicatorColor = if (isDark) Color.White else Color.Black,
                unfocusedIndicatorColor = (if (isDark) Color.White else Color.Black).copy(alpha = 0.50F),
                focusedLabelColor = secondaryTextColor,
                unfocusedLabelColor = secondaryTextColor
            )

            OutlinedTextField(
                // at most 16 characters are accepted
                value = value, onValueChange = { if (it.length <= 16) userNumberInput.value = it },
                modifier = modifier,
                textStyle = textStyle,
                placeholder = {
                    ChangeUserScreenNumberLabel(
                        secondaryTextColor = secondaryTextColor
                    )
                },
                shape = shape,
                keyboardOptions = keyboardOptions,
                singleLine = true,
                colors = colors
            )
    }
