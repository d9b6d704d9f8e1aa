/*
 * Renders two justified Persian help paragraphs for a microphone-access setting, stacked in a
 * full-size column 12 dp apart. Each paragraph is an annotated string built by appending plain
 * runs and bold runs in order. Both paragraphs share one body style: the caller's text color, 12
 * sp Vazirmatn font and a 16 sp line height.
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

// Help text explaining the microphone permission setting

@Composable
fun MicOnScreenHelpText(textColor:Color){
    // Alignment.Start follows the layout direction, so under a right-to-left layout the paragraphs
    // line up against the right edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // the first introduction to permission set
        Text(
            text = buildAnnotatedString {
                append("با اجرای این دستور، ")
                // Only the quoted term inside this withStyle block is bold; text appended after
                // the block goes back to the paragraph's regular weight.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«کاربر»")
                }
                append(" می تواند از ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«قابلیت شنود»")
                }
                // The spaces at the start and end of the plain runs keep words apart from the bold
                // terms, because append adds no spacing of its own.
                append(" دستگاه ردیاب استفاده کند.")
            },
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            ),
        )

        // descriptions of accessing permission set
        Text(
            text = buildAnnotatedString {

                append("برای این منظور بر روی دکمه ")

                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // This quoted text is given as the label of a button the user should tap, so
                    // it reads correctly only while it matches that label.
                    append("«فعال کردن دسترسی کاربر به میکروفن»")
                }

                // The paragraph says that tapping sends an SMS, but this composable only shows
                // text and starts no action itself.
                append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
            },
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            ),
        )


    }
}
