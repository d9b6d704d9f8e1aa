/*
 * Returns a composable lambda, not a composable function, so the caller chooses where to invoke
 * it; the lambda draws one justified paragraph of Persian instructions in the caller's textColor.
 * Plain and bold runs are joined into one annotated string, so they wrap as a single paragraph.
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

// Explanation of the SMS alert language options, with the key phrases in bold.
internal fun smsLanguageTextContent(textColor: Color): @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // This Text is the Column's only child, so spacedBy(12.dp) adds no gap until another child
        // is added.
        Text(
            text = buildAnnotatedString {
                // Plain runs hold the spaces around each bold phrase, so the bold spans start and
                // end on word edges.
                append("دستگاه ردیاب قادر است ")
                // withStyle applies bold only to the append inside its block, so the next plain
                // append is back to regular weight.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("پیامک های هشدار") }
                append(" را به ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("زبان فارسی یا انگلیسی") }
                append(" به شماره تلفن شما ارسال نماید. در ادامه، جهت ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("انتخاب زبان مورد نظر") }
                append("، بر روی یکی از دکمه های ")
                // The quoted labels read "Set language to Persian" and "Set language to English".
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«تنظیم زبان به فارسی»") }
                append(" یا ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«تنظیم زبان به انگلیسی»") }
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
