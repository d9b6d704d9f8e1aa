/*
 * Draws fixed label text whose only input is its colour, so the caller picks the tint for each
 * theme.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import com.quarivo.g10.vazirmatnRegular

/** Centred placeholder label of the SIM card number field, in the style of ImeiLabelContent. */
@Composable
internal fun SimcardLabelContent(secondaryTextColor: Color) {
    // fillMaxWidth is needed for TextAlign.Center to centre the text across the whole field rather
    // than within the text's own width.
    Text(
        text = "شماره سیم‌کارت ردیاب",
        modifier = Modifier.fillMaxWidth(),
        color = secondaryTextColor,
        fontSize = 14.sp,
        fontFamily = vazirmatnRegular,
        textAlign = TextAlign.Center,
    )
}
