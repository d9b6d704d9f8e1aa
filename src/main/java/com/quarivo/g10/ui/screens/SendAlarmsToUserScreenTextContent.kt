/*
 * Renders the instruction text for a screen that sends alarms to the user, as two justified
 * Persian paragraphs stacked in a column. Each paragraph is an annotated string in which key
 * quoted phrases are bold. The caller supplies the text color; size, font and line height are
 * fixed.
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
 * Keeping the color as a constructor field lets a caller build this once and then call the
 * instance like a composable.
 */
internal class SendAlarmsToUserScreenTextContent(
    private val textColor: Color
) {
    @Composable
    operator fun invoke() {
        // Start follows layout direction, so in a right-to-left locale the paragraphs align to the
        // right; 12.dp separates the two paragraphs.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = buildAnnotatedString {
                    // The paragraph says this command makes the tracker device's user the main
                    // contact for the car's security alerts, so they receive alerts on any threat;
                    // the three bold spans mark those terms.
                    append("با اجرای این دستور، ")
                    withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«کاربر دستگاه ردیاب»") }
                    append(" به عنوان ")
                    withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«مخاطب اصلی هشدارهای امنیتی»") }
                    append(" خودرو تعیین می شود و در صورت بروز ")
                    withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«هرگونه تهدید امنیتی»") }
                    append("، هشدارهای مربوطه را دریافت خواهد کرد.")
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

            // This paragraph tells the user to tap the bold-named button so the SMS is sent. Its
            // style repeats the first paragraph's, so change both together to keep them matching.
            Text(
                text = buildAnnotatedString {
                    append("در ادامه بر روی دکمه ")
                    withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«ارسال هشدارها به کاربر»") }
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
}
