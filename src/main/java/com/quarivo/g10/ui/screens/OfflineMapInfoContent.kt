/*
 * Shows an info panel as a Compose Column of two justified paragraphs. The first explains that
 * stored positions are fetched by choosing a date and time and pressing the search button, which
 * sends an SMS; two phrases are bolded in textColor. The second warns that some mobile operators
 * do not deliver location links by SMS, and every run of it is drawn in warningColor. Both use a
 * 12sp Vazirmatn font with 16sp line height, and the caller supplies both colors.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarivo.g10.vazirmatnRegular

@Composable
fun OfflineMapInfoContent(textColor: Color, warningColor: Color) {
    // Children sit 12dp apart; Start alignment follows layout direction, so in a right-to-left
    // layout it is the right edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Justify needs a fixed width to spread lines across, which fillMaxWidth supplies from the
        // column.
        Text(
            text = buildAnnotatedString {
                append("دستگاه ردیاب موقعیت خودرو را تا یک سال در حافظه داخلی ذخیره می کند. برای دسترسی به موقعیت های ذخیره شده، ")
                // This span repeats textColor, so its only visible effect is the bold weight.
                withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("تاریخ و زمان مورد نظر")
                }
                append(" را انتخاب کرده و سپس بر روی دکمه ")
                withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("«جستجو در حافظه داخلی»")
                }
                append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
            },
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )

        // This style sets no color, so each run wraps itself in a warningColor span; an unwrapped
        // run would not get warningColor.
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("توجه: ")
                }
                // Plain and bold spans alternate, so only weight changes while the color stays
                // warningColor throughout.
                withStyle(SpanStyle(color = warningColor)) {
                    append("برخی از ")
                }
                withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("اپراتورهای تلفن همراه")
                }
                withStyle(SpanStyle(color = warningColor)) {
                    append("، از ارسال ")
                }
                withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("لینک اینترنتی (موقعیت)")
                }
                withStyle(SpanStyle(color = warningColor)) {
                    append(" با پیامک پشتیبانی نمی کنند.")
                }
            },
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )
    }
}
