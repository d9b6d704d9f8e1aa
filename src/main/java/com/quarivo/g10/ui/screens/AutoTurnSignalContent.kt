/*
 * Shows a fixed Persian help text for an automatic turn-signal (flasher) setting of a car alarm,
 * as two justified paragraphs with key phrases in bold. The caller picks only the text color, and
 * every other style value is fixed here. No state or callbacks are involved, so the text is the
 * same on every recomposition.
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

/**
 * textColor is applied to both paragraphs; the bold spans set only font weight, so bold phrases
 * keep that same color.
 */
@Composable
fun AutoTurnSignalContent(textColor: Color) {
    // spacedBy(12.dp) puts 12 dp between the two paragraphs. Alignment.Start follows the layout
    // direction, so in a right-to-left locale the paragraphs start from the right edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The first paragraph says that, when the alarm is off or the engine is running, opening
        // any door makes the turn signals blink for fifteen seconds.
        Text(
            text = buildAnnotatedString {
                append("این دستور مربوط به ")
                // Each withStyle bolds only what is appended inside its block, and the plain
                // appends between blocks return to normal weight. Keep the spans and the spaces
                // around them in this order, or the words will run together or be bolded wrongly.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«تنظیمات سیستم دزدگیر خودرو»")
                }
                append(" می باشد. با فعال سازی این گزینه، هنگامی که ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«دزدگیر خودرو در حالت غیرفعال است»")
                }
                append(" و یا ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«موتور خودرو روشن است»")
                }
                append("، ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«باز کردن هر یک از درب های خودرو»")
                }
                append(" موجب می شود تا ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«چراغ های راهنما»")
                }
                append(" به مدت ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«پانزده ثانیه»")
                }
                append(" به حالت ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«چشمک زن»")
                }
                append(" درآیند.")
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
        // This repeats the first paragraph's style copy (12 sp, 16 sp line height, justified,
        // Vazirmatn). Any style change must be made in both places.
        Text(
            text = buildAnnotatedString {
                append("در ادامه، جهت انتخاب وضعیت مورد نظر، بر روی یکی از دکمه های ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«فعال سازی فلاشر خودکار»")
                }
                append(" یا ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«غیرفعال سازی فلاشر خودکار»")
                }
                // The closing plain segment tells the user that clicking either named button sends
                // the matching SMS.
                append(" کلیک نموده تا پیامک مربوطه ارسال گردد.")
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
    }
}
