/*
 * Draws an outlined text field that fills its parent and accepts a numeric code of up to six
 * digits. The text lives in the caller's MutableState, which the field reads and writes directly,
 * so the caller owns the value and sees each accepted edit. Cursor and indicator colours switch
 * between white and black on the dark flag.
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
internal fun PasswordOutlinedTextField(
    textColor: Color,
    isDark: Boolean,
    surfaceColor: Color,
    secondaryTextColor: Color,
    password: MutableState<String>,
) {
    // The number-password keyboard type only asks the keyboard for digits; the filter in
    // onValueChange is what enforces the rule.
    OutlinedTextField(
        value = password.value,
        // Only accept up to six digits
        onValueChange = remember {
            {
                // An edit that breaks either check is dropped whole, so the state keeps its
                // previous value. For example, with "12345" entered, "123456" is taken, while
                // "1234567" or "12a" leaves "12345". An empty string passes both checks, so
                // clearing works. isDigit accepts any Unicode digit, not only 0 to 9.
                if (it.length <= 6 && it.all(Char::isDigit)) {
                    password.value = it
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
            textAlign = TextAlign.Center,
        ),
        placeholder = {
            PasswordLabelContent(secondaryTextColor = secondaryTextColor)
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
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
            unfocusedLabelColor = secondaryTextColor,
        ),
    )
}
