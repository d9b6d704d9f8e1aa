/*
 * Renders a single-line, centered outlined text field whose text is kept in a MutableState the
 * caller owns. Every change the field reports is written straight into that state, and reading the
 * state during composition carries the new text back into the field. Colors follow the same isDark
 * scheme as the IMEI field: white in dark mode and black otherwise, with a half-transparent
 * outline when unfocused. SimcardLabelContent is passed as the placeholder.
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
internal fun SimcardNumberFieldContent(
    textColor: Color,
    isDark: Boolean,
    surfaceColor: Color,
    secondaryTextColor: Color,
    simcardNumberState: MutableState<String>,
) {
    val simcardNumber = simcardNumberState.value
    // Unlike the IMEI filter, this accepts any text. KeyboardType.Phone only chooses the soft
    // keyboard layout, so letters can still arrive by paste or from a hardware keyboard. The
    // lambda is remembered without keys, so it keeps writing to the first simcardNumberState it
    // captured.
    OutlinedTextField(
        value = simcardNumber,
        onValueChange = remember { { simcardNumberState.value = it } },
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        textStyle = LocalTextStyle.current.copy(color = textColor, fontSize = 14.sp, fontFamily = vazirmatnMedium, textAlign = TextAlign.Center),
        placeholder = { SimcardLabelContent(secondaryTextColor) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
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
