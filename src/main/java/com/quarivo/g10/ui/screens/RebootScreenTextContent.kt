/*
 * Renders a fixed Persian paragraph explaining the reboot command for a tracking device. Rebooting
 * makes the tracker do a cold start, which refreshes its satellite list and clears its
 * navigation-aid cache, and this can restore position accuracy lost after a vehicle stays still
 * for a long time. The paragraph is one Text whose AnnotatedString is built in reading order, with
 * key phrases in bold spans. The caller supplies only the color; size, line height, alignment and
 * font are set here.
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
 * Has no state or callbacks, so it recomposes only when textColor changes, and that color applies
 * to the whole paragraph, bold spans included.
 */
@Composable
internal fun RebootScreenTextContent(textColor: Color) {
    // With a single child, the 12dp spacedBy gap has no visible effect; it only separates items if
    // more children are added to this Column.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = buildAnnotatedString {
                // Plain appends alternate with bold withStyle blocks, and the separating spaces
                // sit in the plain parts so bold runs join the sentence correctly.
                append("این دستور، دستگاه ردیاب را ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("reboot (خاموش و سپس روشن)")
                }
                append(" می کند. اگر خودروی شما برای ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("مدت طولانی در حالت سکون")
                }
                append(" بوده باشد، به دلیل ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("ماهیت ذاتی سیستم GPS")
                }
                append("، احتمال بروز ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    // The escaped quotes render as literal double quotes around the Latin term
                    // inside the right-to-left Persian text.
                    append("\"Stationary error\"")
                }
                append(" و ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("کاهش دقت موقعیت یابی")
                }
                append(" وجود دارد. در این حالت، ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("reboot کردن دستگاه")
                }
                append(" باعث می شود که ردیاب یک ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    // Latin terms such as "cold start" are laid out by the Unicode bidirectional
                    // algorithm, so their append order must match Persian reading order.
                    append("\"cold start\"")
                }
                append(" انجام دهد و ضمن ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("به روز رسانی لیست ماهواره ها")
                }
                append("، ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("کش سیستم های کمک ناوبری")
                }
                append(" نیز پاک شود که این موضوع می تواند موجب ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("بالا رفتن دقت موقعیت")
                }
                append(" در دستگاه شود. در هنگام ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("حرکت")
                }
                append("، دقت دستگاه همواره در ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("بالاترین حد")
                }
                // The closing period ends the only sentence group; anything appended after it
                // would follow in the same justified paragraph.
                append(" می باشد.")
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
