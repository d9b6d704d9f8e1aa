/*
 * Renders three stacked paragraphs of Persian help text for the screen where the user chooses
 * whether the tracker sends its data to the internet server. Each paragraph is an annotated string
 * in which bold spans pick out key terms. All three share the same 12sp Vazirmatn justified style
 * inside a full-size column. The caller supplies both colors: textColor for the description and
 * the closing instruction, and warningColor for the note urging the user not to disable sending.
 * No state is held, so the strings are rebuilt on each recomposition.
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
 * Explanatory text for the send-data-to-server screen, including the warning about disabling it.
 */
@Composable
fun SendDataToServerInfo(textColor: Color, warningColor: Color) {
    // The 12dp spacing separates the three paragraphs. Since every child uses fillMaxWidth, the
    // Start alignment has no visible effect on them.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Plain appends take textColor from the Text style below, so the bold spans repeat that
        // color and differ only in weight. The paragraph lists the data the device sends
        // (position, speed, vehicle state, input power) and says it can be viewed through the
        // website or the mobile app.
        val mainText = buildAnnotatedString {
            append("با اجرای این دستور، دستگاه ردیاب اطلاعات جمع آوری شده خود (")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("موقعیت، سرعت، وضعیت خودرو، وضعیت برق ورودی")
            }
            append(") را به ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("سرور اینترنتی")
            }
            append(" ارسال و این اطلاعات در سرور ذخیره می شوند. به این ترتیب، شما می توانید از طریق ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("وب سایت")
            }
            append(" یا ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("اپلیکیشن تلفن همراه")
            }
            append(" به سرور اینترنتی متصل شده و ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("موقعیت لحظه ای خودرو")
            }
            append(" یا ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("مسیرهای پیموده شده در گذشته")
            }
            append(" را مشاهده کنید.")
        }
        // Justify stretches each full line to the width given by fillMaxWidth. The 16sp line
        // height gives each line of 12sp text a taller line box.
        Text(
            text = mainText,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )

        // Every span here sets warningColor itself because this paragraph's Text style sets no
        // color. An unstyled append would fall back to the surrounding content color instead of
        // the warning color.
        val importantNote = buildAnnotatedString {
            withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("نکته مهم: ")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append("برای حفاظت حداکثری از خودرو، اکیداً توصیه می شود که ")
            }
            withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("ارسال اطلاعات به سرور")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" را ")
            }
            withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("غیرفعال")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" نکنید. در صورت غیرفعال کردن، امکان مشاهده ")
            }
            withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("نقشه آنلاین")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" و ")
            }
            withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                append("سوابق حرکت")
            }
            withStyle(SpanStyle(color = warningColor)) {
                append(" وجود نخواهد داشت.")
            }
        }
        // This uses the same metrics as the other two paragraphs but omits color, leaving the
        // color entirely to the spans above.
        Text(
            text = importantNote,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )

        // The closing paragraph names the two buttons, quoted in guillemets, and tells the user
        // that tapping one sends the corresponding SMS.
        val finalStep = buildAnnotatedString {
            append("در ادامه، مطابق با میل خود، روی یکی از دکمه های ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("«ارسال اطلاعات به سرور»")
            }
            append(" یا ")
            withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                append("«عدم ارسال اطلاعات به سرور»")
            }
            append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
        }
        Text(
            text = finalStep,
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
