/*
 * Renders a block of three justified Persian paragraphs about locking the car doors by SMS without
 * arming the alarm. The first paragraph recommends the «ARM» command instead, and the third tells
 * the user to tap the lock button to send the message. The middle paragraph is a note that the
 * command has no effect while the alarm is in its active or silent-active mode. The first and
 * third paragraphs take their colour from `textColor` through the text style. The note takes
 * `warningColor` only through its spans, and bold spans mark the key terms in each paragraph.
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
fun LockDoorsWarning(textColor: Color, warningColor: Color) {
    // The 12dp spacing separates the three paragraphs, and `Alignment.Start` follows layout
    // direction, so in a right-to-left locale the text hugs the right edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // Only «ARM» gets a span, so everything else inherits `textColor` from the `Text` style
        // below.
        val lockDescription = buildAnnotatedString {
            append("شما می توانید درب های خودرو را بدون فعال شدن دزدگیر قفل کنید. این کار مشابه قفل کردن درب ها با کلید خودرو (و نه با ریموت) است. ")
            append("برای حفظ امنیت خودرو، توصیه می شود به جای این دستور، از دستور ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                append("«ARM»")
            }
            append(" (دکمه قفل در صفحه اصلی اپلیکیشن) استفاده کنید تا ضمن قفل شدن درب ها، سیستم امنیتی نیز فعال شود.")
        }
        // The three `Text` calls share the same 12sp size, 16sp line height, font and
        // justification, so changing one alone makes the paragraphs look mismatched.
        Text(
            text = lockDescription,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            ),
            modifier = Modifier.fillMaxWidth()
        )

        // Colour comes from the span styles; the text style keeps the typography's colour
        val warningText = buildAnnotatedString {
            // Every fragment is wrapped in a `warningColor` span, because any text appended
            // outside a span would fall back to the typography colour; the "note" label and the
            // two quoted mode names also get bold.
            withStyle(style = SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("نکته: ")
            }
            withStyle(style = SpanStyle(color = warningColor)) {
                append("ارسال این دستور در زمانی که دزدگیر خودرو در حالت ")
            }
            withStyle(style = SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("«فعال»")
            }
            withStyle(style = SpanStyle(color = warningColor)) {
                append(" یا ")
            }
            withStyle(style = SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("«فعال بی صدا»")
            }
            withStyle(style = SpanStyle(color = warningColor)) {
                append(" است، تاثیری نخواهد داشت.")
            }
        }
        // This style has no `color`, unlike the other two, which is what lets the span colours
        // above show.
        Text(
            text = warningText,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            ),
            modifier = Modifier.fillMaxWidth()
        )

        // The quoted button label is the only bold part; the rest uses `textColor` from the style.
        val usageText = buildAnnotatedString {
            append("در ادامه بر روی دکمه ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                append("«درب ها قفل شوند»")
            }
            append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
        }
        Text(
            text = usageText,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            ),
            modifier = Modifier.fillMaxWidth()
        )
    }
}
