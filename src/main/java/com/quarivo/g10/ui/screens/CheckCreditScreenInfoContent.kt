/*
 * Renders a static Persian help panel for checking the tracker SIM's remaining balance. It stacks
 * three justified paragraphs: how the device uses USSD codes to query the balance, a note
 * recommending the operator's official apps, and an instruction to press one of two inquiry
 * buttons to send the request. Each paragraph is an annotated string whose bold spans re-declare
 * their colour. The panel keeps no state, so its output depends only on the two colours passed in
 * and the theme typography.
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

internal class CheckCreditScreenInfoContent(
    private val textColor: Color,
    private val infoColor: Color
) : @Composable () -> Unit {
    /**
     * Runs during composition each time the instance is called. It creates no remembered state, so
     * recomposing it repeatedly is harmless.
     */
    @Composable
    override fun invoke() {
        // `spacedBy(12.dp)` adds space only between adjacent children, so the three paragraphs get
        // two 12 dp gaps and no padding at the top or bottom.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Plain runs in this paragraph take `textColor` from the style below. The bold spans
            // repeat `textColor`, so only the weight changes inside them.
            Text(
                text = buildAnnotatedString {
                    // The runs are appended in logical right-to-left reading order, and
                    // bidirectional layout handles display order. The Latin "USSD" inside the next
                    // span lays out as its own left-to-right run.
                    append("دستگاه ردیاب با بهره مندی از قابلیت ")

                    withStyle(
                        style = SpanStyle(
                            color = textColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("ارسال کدهای USSD")
                    }

                    append("، امکان استعلام میزان ")

                    withStyle(
                        style = SpanStyle(
                            color = textColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("شارژ ریالی باقیمانده سیم کارت")
                    }

                    append(" تعبیه شده در آن را برای کاربران فراهم می سازد.")
                },
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = textColor,
                    fontSize = 12.sp,
                    fontFamily = vazirmatnRegular,
                    textAlign = TextAlign.Justify,
                    lineHeight = 16.sp
                ),
                modifier = Modifier.fillMaxWidth()
            )


            // Every run in this note sets `infoColor` through its own span, including the unbolded
            // ones. Any new run added here needs the same span, or it will fall back to the theme
            // colour.
            Text(
                text = buildAnnotatedString {

                    withStyle(
                        style = SpanStyle(
                            color = infoColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("توجه: ")
                    }

                    // The opening parenthesis at the end of this run is closed at the start of the
                    // run a few lines below. Edits must keep that pair balanced across the two
                    // spans.
                    withStyle(style = SpanStyle(color = infoColor)) { append("به منظور مدیریت بهینه سیم کارت دستگاه ردیاب، نصب اپلیکیشن های رسمی اپراتور سیم کارت (") }

                    withStyle(
                        style = SpanStyle(
                            color = infoColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("«ایرانسل من»")
                    }

                    withStyle(style = SpanStyle(color = infoColor)) { append(" یا ") }

                    withStyle(
                        style = SpanStyle(
                            color = infoColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("«همراه من»")
                    }

                    // Starts with the closing parenthesis matching the one opened earlier, then
                    // continues the sentence in regular weight.
                    withStyle(style = SpanStyle(color = infoColor)) { append(") توصیه می گردد. این اپلیکیشن ها امکان استعلام ") }

                    withStyle(
                        style = SpanStyle(
                            color = infoColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("اعتبار و شارژ سیم کارت")
                    }

                    withStyle(style = SpanStyle(color = infoColor)) {
                        append(" را به صورت مستقیم و آسان در اختیار شما قرار می دهند.")
                    }
                },
                // Text color is left to the theme; every span sets infoColor itself
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 12.sp,
                    fontFamily = vazirmatnRegular,
                    textAlign = TextAlign.Justify,
                    lineHeight = 16.sp
                ),
                modifier = Modifier.fillMaxWidth()
            )

            // Same styling scheme as the first paragraph. The two quoted, bolded labels name the
            // inquiry buttons per operator, and the sentence tells the user that pressing one
            // sends the corresponding message.
            Text(
                text = buildAnnotatedString {
                    append("در ادامه بسته به اپراتور سیم کارت نصب شده در دستگاه ردیاب، روی دکمه ")
                    // The span style is written inline here, but it is equivalent to the
                    // multi-line bold `textColor` spans used earlier.
                    withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                        append("«استعلام شارژ (ایرانسل)»")
                    }
                    append(" یا ")
                    withStyle(style = SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                        append("«استعلام شارژ (همراه اول)»")
                    }
                    append(" کلیک نمایید تا پیامک مربوطه ارسال گردد.")
                },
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
}
