/*
 * Renders the help text for a car alarm option that locks the doors automatically when the brake
 * pedal is pressed. A single stateless composable stacks two Persian paragraphs in a column. It
 * builds each paragraph as an annotated string, with the key terms set in bold. The first
 * paragraph explains the behaviour, and the second tells the user to pick enable or disable so
 * that the matching SMS is sent.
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
 * Only textColor comes from the caller. Every other style value is fixed here, so both paragraphs
 * always share one colour.
 */
@Composable
fun AutoLockBrakeContent(textColor: Color) {
    // Start alignment follows the layout direction, so under a right-to-left locale the paragraphs
    // line up on the right. There is 12dp between the two paragraphs.
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = buildAnnotatedString {
                append("این دستور مربوط به ")
                // withStyle applies bold only to the text appended inside its block; the plain
                // appends around it keep the base style.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«تنظیمات سیستم دزدگیر خودرو»")
                }
                append(" و قابلیت ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«قفل خودکار درب ها با فشار پدال ترمز»")
                }
                append(" می باشد. در صورت فعال سازی این گزینه، پس از ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«روشن شدن موتور خودرو»")
                }
                append(" و گذشت ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // The fifteen-second delay after engine start is only described here; this
                    // composable does not enforce it.
                    append("«پانزده ثانیه»")
                }
                append("، با اولین ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«فشار پدال ترمز»")
                }
                // Each plain segment carries its own leading and trailing spaces or punctuation,
                // so the joined sentence reads correctly.
                append("، درب های خودرو به صورت خودکار قفل خواهند شد. همچنین، مادامی که موتور خودرو روشن است، هر بار ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«باز و بسته شدن هر یک از درب های خودرو»")
                }
                append("، این قابلیت را مجددا فعال می نماید.")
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

        // This paragraph repeats the first paragraph's style exactly; if one copy is edited
        // without the other, the two paragraphs will look different.
        Text(
            text = buildAnnotatedString {
                append("در ادامه، جهت انتخاب وضعیت مورد نظر، بر روی یکی از دکمه های ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«فعال سازی قفل خودکار»")
                }
                append(" یا ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("«غیرفعال سازی قفل خودکار»")
                }
                // The text mentions sending an SMS, but this composable sends nothing and holds no
                // buttons.
                append(" کلیک نموده تا پیامک مربوطه ارسال گردد.")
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
