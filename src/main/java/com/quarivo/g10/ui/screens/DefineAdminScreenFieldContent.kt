/*
 * Renders the two phone-number inputs of the admin-definition screen. FieldsCardContent stacks two
 * DefineAdminScreenFieldContent instances, binding the first to gpsState for the tracker's SIM
 * number and the second to adminState for the admin's number. Each field reads its text from its
 * MutableState and writes every edit straight back, so the fields hold no text of their own and
 * the caller reads the typed numbers from those same objects. The two fields differ only in their
 * placeholder, and the colors come from the caller so both follow the same light or dark theme.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarivo.g10.vazirmatnMedium

/**
 * The caller owns numberState, so the entered number stays available to it after this field leaves
 * composition.
 */
internal class DefineAdminScreenFieldContent(
    private val textColor: Color,
    private val isDark: Boolean,
    private val surfaceColor: Color,
    private val secondaryTextColor: Color,
    private val numberState: MutableState<String>,
    private val placeholderText: String = "شماره سیم‌کارت ردیاب"
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Every edit is stored as typed, since KeyboardType.Phone only chooses the keyboard
        // layout, and singleLine keeps Enter from adding a newline.
        OutlinedTextField(
            value = numberState.value,
            onValueChange = { numberState.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = LocalTextStyle.current.copy(
                color = textColor, fontSize = 14.sp, fontFamily = vazirmatnMedium, textAlign = TextAlign.Center
            ),
            placeholder = { Text(placeholderText) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            shape = MaterialTheme.shapes.small,
            colors = TextFieldDefaults.colors(
                focusedTextColor = textColor, unfocusedTextColor = textColor,
                focusedContainerColor = surfaceColor, unfocusedContainerColor = surfaceColor,
                cursorColor = if (isDark) Color.White else Color.Black,
                focusedLabelColor = secondaryTextColor, unfocusedLabelColor = secondaryTextColor
            )
        )
    }
}

/** The tracker's SIM field above the admin's number field, both of the same shape. */
@Composable
fun FieldsCardContent(
    textColor: Color,
    isDark: Boolean,
    surfaceColor: Color,
    secondaryTextColor: Color,
    gpsState: MutableState<String>,
    adminState: MutableState<String>
) {
    // SpaceEvenly splits the spare height equally above, between and below the two fields.
    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.SpaceEvenly
    ) {
        // A new instance is built on each recomposition, which loses nothing because the text
        // lives in gpsState, and this field uses the default tracker-SIM placeholder.
        DefineAdminScreenFieldContent(textColor, isDark, surfaceColor, secondaryTextColor, gpsState)()
        DefineAdminScreenFieldContent(
            textColor, isDark, surfaceColor, secondaryTextColor, adminState, "شماره سیم‌کارت مدیر"
        )()
    }
}
