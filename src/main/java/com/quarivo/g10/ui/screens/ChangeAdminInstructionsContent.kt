/*
 * Renders the two justified Persian instruction paragraphs for changing the tracker's admin. The
 * first warns that the entered mobile number becomes the device's new admin and that a wrong
 * number loses the user's access. The second tells the user to press the send-command button so
 * the SMS goes to the device. Each paragraph is an annotated string that alternates plain appends
 * with bold spans. Both paragraphs share one bodyMedium-derived style in the caller's color.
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
fun ChangeAdminInstructionsContent(textColor: Color) {
    // The Column fills the available space and puts 8 dp between the two paragraphs.
    // Alignment.Start follows layout direction, so under a right-to-left layout it is the right
    // edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = buildAnnotatedString {
                append("با انجام این دستور، ")
                // Only the quoted key phrases sit inside withStyle, so they alone are bold.
                // Spaces, commas and the sentence ending are appended outside, so they stay
                // regular weight and must stay outside to avoid being bolded.
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«شماره تلفن همراه وارد شده»")
                }
                append(" به عنوان ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«مدیر جدید»")
                }
                append(" دستگاه ردیاب ثبت می شود. در صورت وارد کردن ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«شماره اشتباه»")
                }
                append("، ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«دسترسی خود به دستگاه»")
                }
                append(" را از دست خواهید داد.")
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

        // This paragraph repeats the first one's style copy exactly: 12 sp text on a 16 sp line
        // height, justified. Edit both copies together or the paragraphs will stop matching.
        Text(
            text = buildAnnotatedString {
                append("پس از وارد کردن ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«شماره»")
                }
                append("، بر روی دکمه ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«ارسال دستور»")
                }
                append(" کلیک کنید تا پیامک مربوطه به دستگاه ارسال گردد.")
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
