/*
 * Renders a fixed block of Persian instructions as three justified paragraphs stacked in a column:
 * how to request a new six-digit password, a warning that the vehicle needs open sky to reach
 * positioning satellites, and a prompt to press the request button. The caller supplies two
 * colors: textColor drives the first and last paragraphs, and warningColor drives the middle one.
 * Each paragraph is built as an AnnotatedString with bold spans on key phrases, then drawn by a
 * Text using a shared 12sp Vazirmatn style.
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
 * Stateless: the output depends only on the two color parameters and the theme's bodyMedium style.
 */
@Composable
internal fun RequestPasswordTextContent(textColor: Color, warningColor: Color) {
    // The 12dp spacing goes only between the three Text children, not before the first or after
    // the last. Alignment.Start follows layout direction, so in a right-to-left layout the
    // children line up on the right edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Plain runs take their color from the Text style below. The bold spans repeat textColor,
        // so they differ from the surrounding words only in weight.
        val textPassword = buildAnnotatedString {
            append("شما می توانید در هر زمان که مایل باشید، ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("رمز 6 رقمی")
            }
            append(" مورد نیاز برای استفاده از ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("نقشه آنلاین")
            }
            append(" را تغییر دهید. پس از اجرای این دستور، دستگاه یک پیامک حاوی ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("کد 15 رقمی IMEI")
            }
            append(" خود و ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("رمز 6 رقمی جدید")
            }
            append(" برای شما ارسال می کند.")
        }

        // The copy overrides color, size, family, alignment and line height and keeps the rest of
        // bodyMedium. With Justify, every line except the last stretches to the full width that
        // fillMaxWidth provides.
        Text(
            text = textPassword,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            ),
            modifier = Modifier.fillMaxWidth()
        )

        // Unlike the other two paragraphs, every run here is wrapped in a span carrying
        // warningColor. The runs alternate between bold key phrases and regular connecting words.
        val textWarning = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("توجه: ")
            }
            withStyle(style = SpanStyle(color = warningColor)) {
                append("برای دریافت پیامک رمز، خودرو باید در ")
            }
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("فضای باز")
            }
            withStyle(style = SpanStyle(color = warningColor)) {
                append(" قرار داشته باشد تا به ")
            }
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("سیگنال ماهواره های موقعیت یابی")
            }
            withStyle(style = SpanStyle(color = warningColor)) {
                append(" دسترسی داشته باشد.")
            }
        }

        // The base color is Unspecified, so the visible color comes entirely from the spans.
        // Because every run has a span, no part of this paragraph falls back to a default color.
        Text(
            text = textWarning,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = Color.Unspecified,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            ),
            modifier = Modifier.fillMaxWidth()
        )

        // Only the button label is bold, and its guillemets are part of the string itself.
        val textSend = buildAnnotatedString {
            append("در ادامه بر روی دکمه ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("«درخواست رمز جدید»")
            }
            append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
        }

        // This uses the same style as the first paragraph, so the two normal paragraphs look
        // identical. Editing only one of them would make them differ.
        Text(
            text = textSend,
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
