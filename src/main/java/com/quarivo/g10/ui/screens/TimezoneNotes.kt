/*
 * Shows a fixed help panel of four Persian paragraphs about the tracker's time zone setting: what
 * the setting does, setting it again after official clock changes, the allowed range, and how to
 * send it. Each paragraph is a Text built from an annotated string in which plain append calls
 * alternate with bold spans, so emphasis stays inline in one node. All four use the same style, a
 * copy of bodyMedium with colour, 12sp size, Vazirmatn font, justified alignment and 16sp line
 * height. The panel holds no state and renders the same content on every call.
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
 * The only input is textColor, which every paragraph uses; sizes, font and spacing are fixed here.
 */
@Composable
fun TimezoneNotes(textColor: Color) {
    // The Column fills the available space and puts 8dp between paragraphs. Alignment.Start
    // follows layout direction, so in a right-to-left locale the paragraphs line up on the right
    // edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // متن اصلی
        Text(
            text = buildAnnotatedString {
                append("دستگاه ردیاب مجهز به قابلیت ")
                // The bold style covers only the text appended inside its block, so the next plain
                // append goes back to regular weight.
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("تنظیم منطقه زمانی (time zone)") }
                append(" است، که این امکان را فراهم می سازد تا در ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("هر نقطه از جهان") }
                append("، پس از تنظیم منطقه زمانی، دستگاه ردیاب بر اساس ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("ساعت رسمی کشور شما") }
                append(" کار کند.")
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

        // متن ثانویه
        Text(
            text = buildAnnotatedString {
                // This paragraph covers setting the zone again when the country's official time
                // changes.
                append("همچنین، در مواردی که ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("ساعت رسمی کشور دچار تغییر") }
                append(" می شود، می توانید با ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("تنظیم مجدد منطقه زمانی") }
                append("، ساعت ردیاب را با ساعت رسمی کشور هماهنگ سازید.")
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

        // توضیحات محدوده
        Text(
            text = buildAnnotatedString {
                append("محدوده قابل تنظیم برای ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("منطقه زمانی") }
                append(" بین ")
                // The sign is written after the value in the string itself, for both range limits.
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("12:00-") }
                append(" تا ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("12:00+") }
                append(" است (")
                // The range and the Iran offset are shown as text only; nothing in this composable
                // checks an entered value against them.
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("منطقه زمانی ایران 03:30+") }
                append(" می باشد).")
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

        // نحوه تنظیم
        Text(
            text = buildAnnotatedString {
                // The closing paragraph describes entering the zone and pressing the send button,
                // which sends an SMS to the device. The composable itself only displays text.
                append("برای تنظیم، ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("منطقه زمانی") }
                append(" را وارد نموده و سپس بر روی دکمه ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«ارسال دستور»") }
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
