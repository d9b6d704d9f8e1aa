/*
 * Renders a fixed, stateless block of Persian help text for a screen whose command unlocks the car
 * doors. It shows three full-width paragraphs: a description, a warning that the command has no
 * effect while the alarm is armed, and an instruction to press the button that sends the SMS. The
 * caller supplies two colours: textColor for the description and instruction, and warningColor for
 * every span of the warning. The warning and instruction are annotated strings in which selected
 * phrases are bold.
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
internal fun UnlockDoorsScreenContent(
    textColor: Color,
    warningColor: Color
) {
    // Fills the space the parent gives it and puts a fixed 12dp gap between the three Text blocks.
    // Alignment.Start follows layout direction, but each child also fills the width, so the text
    // alignment decides placement.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Only the first Text uses this style. The other two repeat the size, font, justification
        // and line height inline, so a typography change has to be made in all three places.
        val baseStyle = MaterialTheme.typography.bodyMedium.copy(
            color = textColor,
            fontSize = 12.sp,
            fontFamily = vazirmatnRegular,
            textAlign = TextAlign.Justify,
            lineHeight = 16.sp
        )

        Text(
            text = "با اجرای این دستور، درب های خودرو باز می شوند. اگر کلید خودرو داخل آن جا مانده و کامپیوتر خودرو درب ها را قفل کرده باشد، می توانید با این دستور درب خودرو را باز کنید.",
            modifier = Modifier.fillMaxWidth(),
            style = baseStyle
        )

        // Every span sets warningColor itself because the style of the Text that shows this string
        // has no colour. Bold spans mark the label, both alarm mode names, the Disarm command and
        // the main-screen button name, and plain spans join them.
        val warningText = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("نکته: ")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append("ارسال این دستور زمانی که دزدگیر خودرو در حالت ")
            }
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("«فعال»")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" یا ")
            }
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("«فعال بی صدا»")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" است، تأثیری نخواهد داشت. در این حالت، باید از دستور ")
            }
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                // The command name is in Latin script inside Persian guillemets, so its run
                // direction inside this right-to-left paragraph is left to the bidi algorithm.
                append("«Disarm»")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" (دکمه ")
            }
            withStyle(
                SpanStyle(
                    color = warningColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("«باز کردن قفل»")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" در صفحه اصلی اپلیکیشن) استفاده کنید.")
            }
        }

        // This style omits color on purpose, so all colour comes from the spans in warningText.
        Text(
            text = warningText,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )

        // The plain appends take textColor from the Text style below. Only the quoted button name
        // gets a span, which adds bold with the same colour.
        val instructionText = buildAnnotatedString {
            append("در ادامه بر روی دکمه ")
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("«باز کردن قفل درب ها»")
            }
            append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
        }

        Text(
            text = instructionText,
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
