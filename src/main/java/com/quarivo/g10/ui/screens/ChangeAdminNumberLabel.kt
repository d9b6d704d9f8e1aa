/*
 * Draws the centered, full-width "admin number" caption at 14 sp in the caller's secondary color,
 * using the same Vazirmatn font as the instruction paragraphs.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.quarivo.g10.vazirmatnRegular

@Composable
fun ChangeAdminNumberLabel(secondaryTextColor: Color) {
    Text(
        text = "شماره مدیر",
        modifier = Modifier.fillMaxWidth(),
        color = secondaryTextColor,
        fontSize = 14.sp,
        fontFamily = vazirmatnRegular,
        textAlign = TextAlign.Center
    )
}
