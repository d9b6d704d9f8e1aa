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
 * Holds one color, used both for the body text and for the bold key terms.
 */
class GeofenceOffText (val textColor: Color){

    @Composable
    fun Content() {
        // Start follows the layout direction, so it is the right edge only under an RTL layout;
        // the 12.dp spacing applies only between children.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Persian help text; key terms are bold in the text color
            val helpText = buildAnnotatedString {
                // "با خاموش کردن" in standard style
                append("با خاموش کردن ")

                // "حصار جغرافیایی" in specified color
                withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    // These spans repeat the base style's color, so key terms stand out by bold
                    // weight alone.
                    append("حصار جغرافیایی")
                }

                // "، دستگاه دیگر هشدارهای پیامکی مرتبط با "
                append("، دستگاه دیگر هشدارهای پیامکی مرتبط با ")

                // "ورود" in specified color
                withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    // The guillemets sit inside the span, so they are bolded along with the word.
                    append("«ورود»")
                }

                // The separator stays outside any span so the comma is not bolded.
                append("، ")

                // "خروج" in specified color
                withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("«خروج»")
                }

                // " و یا " in standard style, then "عبور" in specified color
                append(" و یا ")
                withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("«عبور»")
                }

                // " را ارسال نخواهد کرد. لازم به ذکر است که خاموش کردن حصار، "
                append(" را ارسال نخواهد کرد. لازم به ذکر است که خاموش کردن حصار، ")

                // "محدوده تعریف شده آن" in specified color
                withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("محدوده تعریف شده آن")
                }

                // " را حذف نمی کند."
                append(" را حذف نمی کند.\n\n")

                // "در ادامه بر روی دکمه «حصار جغرافیایی خاموش شود» کلیک کنید تا پیامک مربوطه ارسال گردد."
                append("در ادامه بر روی دکمه ")
                withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("«حصار جغرافیایی خاموش شود»")
                }
                append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
            }

            // One Text holds both paragraphs; the blank line between them comes from the "\n\n" in
            // the string. 12.sp with 16.sp line height overrides bodyMedium's sizes.
            Text(
                text = helpText,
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
}
