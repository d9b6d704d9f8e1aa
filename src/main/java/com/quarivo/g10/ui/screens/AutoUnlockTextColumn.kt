/*
 * Shows two fixed paragraphs of Persian help text about an automatic door-unlock option, with key
 * phrases in bold. Each paragraph is a Text built from an annotated string that alternates plain
 * appends with bold spans. Both share one 12sp, Vazirmatn, justified style whose color comes from
 * the caller.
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
 * The caller sets only the text color; size, font, line height and alignment are fixed below.
 */
@Composable
private fun AutoUnlockTextColumn(
    textColor: Color
) {
    // spacedBy puts 12dp between the two paragraphs. Alignment.Start follows layout direction, so
    // in a right-to-left layout the items sit on the right.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // پاراگراف ۱
        Text(
            text = buildAnnotatedString {
                // Segments are appended in reading order, and the spaces sit in the plain parts,
                // so dropping them would glue bold phrases to the neighbouring words.
                append("این دستور مربوط به ")
                // withStyle bolds only the text appended inside its block, then returns to the
                // base style.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«تنظیمات سیستم دزدگیر خودرو»") }
                append(" می باشد. در صورت فعال سازی این گزینه، هرگاه ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«سوئیچ خودرو از وضعیت روشن به خاموش تغییر یابد»") }
                append("، ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«قفل درب های خودرو»") }
                // The sentence says that once the option is on, the doors unlock by themselves
                // when the ignition goes from on to off.
                append(" به صورت خودکار باز خواهند شد.")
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

        // پاراگراف ۲
        Text(
            text = buildAnnotatedString {
                // This paragraph names the enable and disable buttons in bold and says tapping one
                // sends the matching SMS.
                append("در ادامه، جهت انتخاب وضعیت مورد نظر، بر روی یکی از دکمه های ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«فعال سازی باز شدن خودکار قفل»") }
                append(" یا ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«غیرفعال سازی باز شدن خودکار قفل»") }
                append(" کلیک نموده تا پیامک مربوطه ارسال گردد.")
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
