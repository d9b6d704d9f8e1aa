/*
 * Renders a static three-paragraph Persian help text for a geofence "view region" action, styled
 * with Vazirmatn at 12sp. The caller supplies two colours: textColor for the normal body
 * paragraphs and warningColor for a carrier-support warning. Bold spans inside each paragraph
 * highlight key phrases.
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
internal fun SeeGeofenceRegionContent(textColor: Color, warningColor: Color) {
    // Paragraphs stack top to bottom with a fixed 12dp gap. Each one fills the width so that
    // TextAlign.Justify has the full line to spread across.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Explains that running the command makes the device send the coordinates of the fence's
        // two boundary points, which lets the user see the defined area.
        Text(
            text = buildAnnotatedString {
                // The plain segments carry their own leading and trailing spaces, because the
                // annotated string joins spans with nothing in between.
                append("با اجرای این دستور، دستگاه ")
                // The bold span repeats textColor, so only the weight changes against the
                // surrounding text.
                withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("مختصات جغرافیایی دو نقطه مرزی حصار")
                }
                append(" را ارسال می کند. این اقدام امکان ")
                withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("مشاهده محدوده حصار تعریف شده")
                }
                append(" را فراهم می سازد.")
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
        // Warns that some mobile operators do not support sending a location link by SMS.
        Text(
            text = buildAnnotatedString {
                // This style sets no base colour, unlike the other two paragraphs. Every segment
                // is therefore wrapped in a warningColor span, and any segment appended without
                // one would not get the warning colour.
                withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) { append("توجه: ") }
                withStyle(SpanStyle(color = warningColor)) { append("برخی از ") }
                withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("اپراتورهای تلفن همراه")
                }
                withStyle(SpanStyle(color = warningColor)) { append("، از ارسال ") }
                withStyle(SpanStyle(color = warningColor, fontWeight = FontWeight.Bold)) {
                    append("لینک اینترنتی (موقعیت)")
                }
                withStyle(SpanStyle(color = warningColor)) { append(" با پیامک پشتیبانی نمی کنند.") }
            },
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )
        // Tells the user to tap the «مشاهده ناحیه» button so the matching SMS is sent.
        Text(
            text = buildAnnotatedString {
                append("در ادامه بر روی دکمه ")
                withStyle(SpanStyle(color = textColor, fontWeight = FontWeight.Bold)) {
                    append("«مشاهده ناحیه»")
                }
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
