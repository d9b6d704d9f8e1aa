/*
 * Renders a fixed Persian explanation of the tracker's store-in-internal-memory command as three
 * justified paragraphs stacked in a column. The text says the device saves position, speed, alarm
 * state and input power state every 15 seconds, keeps up to one year of data, and advises against
 * turning this off. Nothing is stateful: the caller supplies both colors, and each paragraph
 * builds an AnnotatedString whose bold spans mark the key phrases.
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
 * Both colors come from the caller, so the content follows the host screen's theme. textColor
 * drives paragraphs one and three, and warningColor drives only the middle note.
 */
@Composable
fun StoreDataInMemoryScreenContent(
    textColor: Color,
    warningColor: Color
) {
    // Alignment.Start follows layout direction, so under an RTL locale the paragraphs sit against
    // the right edge. Because each Text fills the width and is justified, this mostly affects
    // short final lines.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = buildAnnotatedString {
                append("با اجرای این دستور، دستگاه ردیاب به طور خودکار هر ")
                // The bold spans repeat textColor even though the paragraph style already sets it.
                // Changing only the paragraph color would leave these highlighted phrases in the
                // old color.
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold, color = textColor)) { append("15 ثانیه") }
                append(" یک بار، اطلاعات جمع آوری شده (")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold, color = textColor)) { append("موقعیت، سرعت، وضعیت دزدگیر، وضعیت برق ورودی") }
                append(") را در ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold, color = textColor)) { append("حافظه داخلی") }
                append(" خود ذخیره می کند. این حافظه قابلیت ذخیره اطلاعات تا ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold, color = textColor)) { append("یک سال") }
                append(" را دارد و می توان از آن در مواقع ضروری استفاده کرد.")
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

        // This style sets no color, so every visible color in this paragraph comes from the
        // warningColor spans below. Any run appended outside a withStyle block would fall back to
        // bodyMedium's theme color.
        Text(
            text = buildAnnotatedString {
                // The note alternates bold and regular warningColor spans. Each piece must stay
                // wrapped so the whole sentence keeps one color.
                withStyle(style = SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("نکته: ")
                }
                withStyle(style = SpanStyle(color = warningColor)) {
                    append("برای حفاظت حداکثری از خودرو، توصیه می شود که ")
                }
                withStyle(style = SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("ذخیره اطلاعات در حافظه داخلی")
                }
                withStyle(style = SpanStyle(color = warningColor)) {
                    append(" را ")
                }
                withStyle(style = SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("غیرفعال")
                }
                withStyle(style = SpanStyle(color = warningColor)) {
                    append(" نکنید تا در مواقع ضروری به عنوان یک ")
                }
                withStyle(style = SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) { append("پشتیبان قوی") }
                withStyle(style = SpanStyle(color = warningColor)) {
                    append(" در دسترس باشد.")
                }
            },
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )

        // The two quoted button labels are only styled text; this composable draws no buttons and
        // sends nothing itself.
        Text(
            text = buildAnnotatedString {
                append("در ادامه، مطابق با میل خود، روی یکی از دکمه های ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold, color = textColor)) { append("«ذخیره اطلاعات در حافظه»") }
                append(" یا ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold, color = textColor)) { append("«عدم ذخیره اطلاعات در حافظه»") }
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
