/*
 * Shows two justified paragraphs of Persian instructions, stacked in a full-size column with 12 dp
 * between them and drawn in the caller's color. Each paragraph is an annotated string in which
 * plain runs alternate with bold spans for the quoted key terms. Both paragraphs copy the same
 * bodyMedium-derived style, so a change to one style has to be repeated in the other to keep them
 * matching. The composable holds no state and triggers nothing; it only displays text.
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
fun MicOffContent(textColor: Color) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = buildAnnotatedString {
                append("این دستور، ")
                // Only the quoted terms are bold; the runs around them keep the paragraph's
                // regular weight and font family.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«دسترسی کاربر»")
                }
                append(" به ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«قابلیت شنود»")
                }
                append(" دستگاه ردیاب را قطع می کند.")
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

        Text(
            text = buildAnnotatedString {
                append("برای این منظور بر روی دکمه ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // This bold span quotes a button label as plain text, and nothing here links
                    // it to an actual button.
                    append("«غیر فعال کردن دسترسی کاربر به میکروفن»")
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
    }
}
