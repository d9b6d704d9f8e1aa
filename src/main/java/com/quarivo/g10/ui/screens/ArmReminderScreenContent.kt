/*
 * Shows a fixed Persian help panel explaining the alarm arm-reminder setting: the warning after
 * engine-off and exit, the automatic arming that follows, and the two buttons that send the
 * matching SMS. One composable stacks three justified paragraphs in a column. Each paragraph is an
 * annotated string whose key phrases are bolded with nested spans. The caller passes only the text
 * colour, and nothing here holds state or starts an action.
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarivo.g10.vazirmatnRegular

@Composable
fun ArmReminderScreenContent(textColor: Color){
    // fillMaxSize lets the column take all the space the parent offers. spacedBy(12.dp) puts 12 dp
    // between each pair of children, so the three paragraphs get two gaps, 24 dp in all.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {

        // withStyle applies its SpanStyle only to the text appended inside its block and then pops
        // it. The plain appends between those blocks therefore keep the base weight from the Text
        // style.
        val parag = buildAnnotatedString {
            append("این دستور مربوط به ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«تنظیمات سیستم دزدگیر خودرو»") }
            append(" و قابلیت ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«هشدار یادآوری برای فعال سازی دزدگیر»") }
            append(" می باشد. با فعال سازی این گزینه، پس از ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«خاموش کردن موتور خودرو»") }
            append(" و ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«خروج از آن»") }
            append(" (باز و بسته شدن درب ها)، چنانچه فراموش نمایید دزدگیر را فعال کنید، دستگاه پس از گذشت ")
            // The timings and signal counts are literal prose with no link to device settings.
            // They must be edited by hand if the reminder's behaviour changes.
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«ده ثانیه»") }
            append(" با ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«چهار آژیر کوتاه»") }
            append(" و ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«چهار بار چشمک زدن چراغ های راهنما»") }
            append(" به شما هشدار می دهد.")
        }
        // bodyMedium is copied with colour, size, font and alignment overridden. A 16.sp line
        // height on 12.sp text gives about 1.33 spacing. The same copy is repeated for all three
        // Text calls, so a visual change has to be made in each one.
        Text(
            text = parag,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )

        val parag2 = buildAnnotatedString {
            append("در صورتی که پس از این هشدار نیز دزدگیر را فعال نکنید، پس از گذشت ")
            // Like the ten-second value above, the sixty-second auto-arm delay is plain text. It
            // must be kept consistent with the first paragraph.
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«شصت ثانیه»") }
            append("، دستگاه به صورت ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«خودکار و بدون قفل کردن درب ها»") }
            append("، دزدگیر را فعال می نماید.")
        }

        Text(
            text = parag2,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontSize = 12.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                lineHeight = 16.sp
            )
        )

        // The button labels appear here only as quoted text. Renaming those buttons needs a
        // matching edit in this paragraph.
        val parag3 = buildAnnotatedString {
            append("در ادامه، جهت انتخاب وضعیت مورد نظر، بر روی یکی از دکمه های ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«فعال سازی هشدار یادآوری»") }
            append(" یا ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«غیرفعال سازی هشدار یادآوری»") }
            append(" کلیک نموده تا پیامک مربوطه ارسال گردد.")
        }

        Text(
            text = parag3,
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
