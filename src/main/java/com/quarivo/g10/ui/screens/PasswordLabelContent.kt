/*
 * Draws one fixed line of centered, full-width 14sp text in the regular font, colored by the
 * caller.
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

@Composable
internal fun PasswordLabelContent(secondaryTextColor: Color) {
    // Nothing here reads state, so what it draws depends only on secondaryTextColor.
    Text(
        text = "رمز 6 رقمی سرور",
        modifier = Modifier.fillMaxWidth(),
        color = secondaryTextColor,
        fontSize = 14.sp,
        fontFamily = vazirmatnRegular,
        textAlign = TextAlign.Center,
    )
}
