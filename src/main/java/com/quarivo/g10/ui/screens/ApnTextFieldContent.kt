/*
 * Draws a single-line outlined text field for entering an APN, with centred text, a length cap and
 * a placeholder. The field holds no text of its own: it reads and writes a MutableState owned by
 * the caller, so the caller sees every accepted edit. Colours come from the caller's parameters,
 * and the isDark flag picks white or black for the cursor and outline.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * Passing the state in lets the caller read or reset the text. A rejected edit leaves the state
 * untouched, so the field keeps showing the previous text.
 */
@Composable
private fun ApnTextFieldContent(
    textColor: Color,
    isDark: Boolean,
    surfaceColor: Color,
    secondaryTextColor: Color,
    apnInputState: MutableState<String>
) {
    // An edit that would push the text past the cap is dropped whole, not cut short. For example,
    // 18 characters plus a 5-character paste gives 23, so nothing changes and the text stays at
    // 18. The unfocused outline uses the same colour as the focused one at half alpha.
    OutlinedTextField(
        value = apnInputState.value,
        onValueChange = { value ->
            // The APN input is capped at 20 characters
            if (value.length <= 20) apnInputState.value = value
        },
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        singleLine = true,
        textStyle = LocalTextStyle.current.copy(
            color = textColor,
            fontSize = 14.sp,
            fontFamily = vazirmatnMedium,
            textAlign = TextAlign.Center
        ),
        placeholder = { ApnPlaceholderContent(secondaryTextColor) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
        shape = MaterialTheme.shapes.small,
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = surfaceColor,
            unfocusedContainerColor = surfaceColor,
            cursorColor = if (isDark) Color.White else Color.Black,
            focusedIndicatorColor = if (isDark) Color.White else Color.Black,
            unfocusedIndicatorColor = if (isDark) Color.White.copy(alpha = 0.5f) else Color.Black.copy(
                alpha = 0.5f
            ),
            focusedLabelColor = secondaryTextColor,
            unfocusedLabelColor = secondaryTextColor
        )
    )
}

/** Placeholder for the APN field, shown while it is empty. */
@Composable
private fun ApnPlaceholderContent(secondaryTextColor: Color) {
    // Filling the width and centring the text lines the placeholder up with the centred input
    // text. It is drawn slightly smaller and in the regular weight.
    Text(
        text = "(APN) نام نقطه دسترسی",
        modifier = Modifier.fillMaxWidth(),
        color = secondaryTextColor,
        fontSize = 12.sp,
        fontFamily = vazirmatnRegular,
        textAlign = TextAlign.Center
    )
}
