/*
 * Shows a fixed two-paragraph Persian help text about a tracker's status and settings reports,
 * with key phrases in bold. Each paragraph is built as an annotated string and drawn with the same
 * justified 12sp Vazirmatn style inside a full-size column. The one parameter, textColor, colours
 * both the base text and every bold span.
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
fun ReportStatusTextContent(textColor: Color) {
    // spacedBy puts 12dp between the two Text elements; Alignment.Start follows the layout
    // direction, so it is the right edge only under a right-to-left layout.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Paragraph 1
        val paragraph1 = buildAnnotatedString {
            append("دستگاه ردیاب این قابلیت را دارد که ")
            // The span overrides only the colour and weight, so the bold run keeps the 12sp size
            // and font family from the enclosing Text style.
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { 
                append("گزارش وضعیت و تنظیمات") 
            }
            // The leading and trailing spaces live inside the plain appends, so the bold runs stay
            // separated from the neighbouring words.
            append(" خود را برای شما ارسال کند. برای این منظور، ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { 
                append("سه نوع گزارش") 
            }
            append(" وجود دارد که هر کدام بخشی از اطلاعات را ارسال می کنند.")
        }

        // Justify needs a known width, which fillMaxWidth supplies; a 16sp line height with a 12sp
        // font leaves 4sp of leading per line.
        Text(
            text = paragraph1,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor, 
                fontSize = 12.sp, 
                fontFamily = vazirmatnRegular, 
                textAlign = TextAlign.Justify, 
                lineHeight = 16.sp
            )
        )

        // Paragraph 2
        val paragraph2 = buildAnnotatedString {
            append("در ادامه روی یکی از دکمه های ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { 
                // Each of the three quoted labels is its own bold span, while the separators "، "
                // and " یا " between them stay at regular weight.
                append("«گزارش وضعیت دستگاه (۱)»") 
            }
            append("، ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { 
                append("«گزارش وضعیت دستگاه (۲)»") 
            }
            append(" یا ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { 
                append("«گزارش وضعیت دستگاه (۳)»") 
            }
            append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
        }

        // This style copies the one for the first paragraph, so change both together to keep the
        // paragraphs matching.
        Text(
            text = paragraph2,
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
