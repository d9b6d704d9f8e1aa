/*
 * Shows two justified Persian paragraphs that explain a vehicle tracker setting: once the car
 * starts moving from a stop and passes thirty kilometres per hour, its doors lock automatically.
 * Key phrases in each paragraph are set in bold. Both paragraphs use the same style, built from
 * the theme's bodyMedium with the caller's color, font, size and line height. The composable holds
 * no state and handles no input; it only displays text.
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
 * textColor replaces the theme color in both paragraph styles, so the caller decides contrast
 * against its own background.
 */
@Composable
fun AutoLockInSpeedScreenContent(textColor: Color) {
    // fillMaxSize takes all the space the parent offers, and spacedBy puts 12.dp between the two
    // paragraphs.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each append joins directly onto the previous text, so the spaces and commas inside the
        // plain segments are what separate them from the bold phrases.
        Text(
            text = buildAnnotatedString {
                append("این گزینه مربوط به ")
                // The bold span covers only the text appended inside this block; later appends
                // return to the base weight.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«تنظیمات دستگاه ردیاب خودرو»")
                }
                append(" می باشد. پس از فعال سازی این گزینه، هرگاه خودرو از ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«حالت توقف شروع به حرکت نماید»")
                }
                append("، به محض اینکه ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // The thirty km/h threshold exists here only as wording; nothing in this code
                    // enforces it.
                    append("«سرعت آن به بالای سی کیلومتر بر ساعت برسد»")
                }
                append("، ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«درب های خودرو»")
                }
                append(" به صورت خودکار قفل خواهند شد.")
            },
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp,
            )
        )

        // This paragraph repeats the first paragraph's style, so a style change must be made in
        // both places.
        Text(
            text = buildAnnotatedString {
                append("در ادامه، جهت انتخاب وضعیت مورد نظر، بر روی یکی از دکمه های ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«فعال سازی قفل خودکار با سرعت»")
                }
                append(" یا ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«غیرفعال سازی قفل خودکار با سرعت»")
                }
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
