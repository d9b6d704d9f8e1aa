/*
 * Renders one centered line of small text in the caller's secondary color, naming the time zone.
 * The timezone input field shows it as its placeholder.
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

/**
 * Only the color comes from the caller. Font, size and alignment are fixed, so the hint matches
 * the input field's centered text.
 */
@Composable
internal fun TimezoneHint(secondaryTextColor: Color) {
    // fillMaxWidth lets TextAlign.Center center the text across the whole field, not just within
    // the text's own width.
    Text(
        text = "(time zone) منطقه زمانی",
        modifier = Modifier.fillMaxWidth(),
        color = secondaryTextColor,
        fontSize = 12.sp,
        fontFamily = vazirmatnRegular,
        textAlign = TextAlign.Center
    )
}
