/*
 * Renders the fixed Persian copy for the erase-memory screen: an explanation that the command
 * wipes the device's internal memory, a warning to wait for it to finish, and a hint to press the
 * erase button. The two colors are set in the constructor and read on each composition. invoke()
 * stacks three Text paragraphs in a Column. Each paragraph is an AnnotatedString whose SpanStyles
 * bold key phrases. All three share a 12.sp font with 16.sp line height and justified alignment.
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

// Explanation, warning and action hint shown on the erase-memory screen.
class EraseMemoryTextContent(private val textColor: Color, private val warningColor: Color) {
    /**
     * As an operator, an instance is called like a composable lambda, e.g. EraseMemoryTextContent(text,
     * warning)(), with its two colors fixed at construction.
     */
    @Composable
    operator fun invoke() {
        // The Column fills its parent and puts 12dp between paragraphs. Alignment.Start follows
        // the layout direction rather than a fixed side.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Plain runs here inherit textColor from the style below. The bold spans repeat that
            // color, so only the weight changes.
            Text(
                text = buildAnnotatedString {
                    // The runs are appended in reading order. Spaces at the ends of the plain runs
                    // keep the bold phrases from joining the words around them.
                    append("با اجرای این دستور، ")
                    withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { append("حافظه داخلی دستگاه") }
                    append(" به طور کامل پاک می شود. چنانچه قصد ")
                    withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { append("انتقال مالکیت خودرو و ردیاب") }
                    append(" را داشتید، از این دستور برای پاک کردن ")
                    withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { append("سوابق موقعیت خودرو") }
                    append(" استفاده کنید.")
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

            // The base style color is Color.Unspecified, so Text falls back to LocalContentColor
            // for any run without its own color. This is why every run below is wrapped in a
            // warningColor span.
            Text(
                text = buildAnnotatedString {
                    // The "Note:" label is bold in warningColor. The rest of the sentence uses the
                    // same color at normal weight.
                    withStyle(
                        SpanStyle(
                            color = warningColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("توجه: ") }
                    // Plain warning runs set only the color, which keeps them at normal weight and
                    // in warningColor.
                    withStyle(SpanStyle(color = warningColor)) { append("اجرای این دستور ممکن است تا ") }
                    // The 40-second wait appears twice, here and in the next bold run. Changing
                    // the duration means editing both strings.
                    withStyle(
                        SpanStyle(
                            color = warningColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("40 ثانیه") }
                    withStyle(SpanStyle(color = warningColor)) { append(" طول بکشد. بنابراین، پس از اجرای این دستور، تا ") }
                    withStyle(
                        SpanStyle(
                            color = warningColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("40 ثانیه") }
                    withStyle(SpanStyle(color = warningColor)) { append(" دستور دیگری به دستگاه ارسال نکنید و منتظر دریافت ") }
                    // The bold span names the confirmation SMS the user should wait for before
                    // sending another command.
                    withStyle(
                        SpanStyle(
                            color = warningColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("پیامک تایید دستور") }
                    withStyle(SpanStyle(color = warningColor)) { append(" بمانید.") }
                },
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Color.Unspecified,
                    fontSize = 12.sp,
                    fontFamily = vazirmatnRegular,
                    textAlign = TextAlign.Justify,
                    lineHeight = 16.sp
                )
            )

            // The third paragraph shows the erase button label in guillemets, bold in textColor.
            // The plain runs get the same color from the style.
            Text(
                text = buildAnnotatedString {
                    append("در ادامه بر روی دکمه ")
                    withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) { append("«پاک کردن حافظه داخلی»") }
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
