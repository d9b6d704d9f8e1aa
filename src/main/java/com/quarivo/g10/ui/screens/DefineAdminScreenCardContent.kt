/*
 * Builds the read-only instruction panel of the admin-definition screen, telling the user in
 * Persian to do five steps in order: enter the tracker's SIM number, enter the admin's phone
 * number, press the define-admin button so the SMS is sent, wait for a reply with the 15-digit
 * IMEI and 6-digit password, and then press the next-step button. The whole text is built as one
 * annotated string in which only the two button names and the word IMEI use the bold font.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarivo.g10.vazirmatnBold
import com.quarivo.g10.vazirmatnRegular

/**
 * The instruction text of DefineAdminScreen's middle card. textColor colors the whole text.
 */
internal class DefineAdminScreenCardContent(private val textColor: Color) {
    /**
     * The invoke operator lets a caller draw the panel by calling an instance like a function, as
     * in DefineAdminScreenCardContent(color)().
     */
    @Composable
    operator fun invoke() {
        // TopCenter keeps the text pinned to the top of the card when the card is taller than the
        // text.
        Box(
            modifier = Modifier.fillMaxSize().padding(8.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            val annotatedString = buildAnnotatedString {
                // The double newline leaves a blank line between the intro and the steps, and the
                // last step has no newline so no empty line trails the text.
                append("برای تعیین مدیر دستگاه ردیاب، مراحل زیر را به ترتیب دنبال کنید:\n\n")
                append("۱. شماره سیم‌کارت داخل دستگاه ردیاب را وارد کنید.\n")
                append("۲. سپس، شماره تلفن همراه مدیر (مالک دستگاه) را وارد نمایید.\n")
                append("۳. بر روی دکمه ")
                // The span sets only fontFamily, so color, size and alignment still come from the
                // Text style below and the bold words match the surrounding text.
                withStyle(SpanStyle(fontFamily = vazirmatnBold)) { append("«تعریف مدیر»") }
                append(" کلیک کنید تا پیامک تعریف مدیر به دستگاه ارسال شود.\n")
                append("۴. منتظر بمانید تا دستگاه، مدیر را تأیید کند و پیامکی حاوی شماره ۱۵ رقمی ")
                withStyle(SpanStyle(fontFamily = vazirmatnBold)) { append("IMEI") }
                append(" و رمز عبور ۶ رقمی برای شما ارسال شود.\n")
                append("۵. در نهایت، بر روی دکمه ")
                withStyle(SpanStyle(fontFamily = vazirmatnBold)) { append("«مرحله بعد»") }
                append(" کلیک کنید تا فرآیند نصب ادامه یابد.")
            }
            // The explicit 11.sp fontSize overrides the size in bodyMedium, while lineHeight 16.sp
            // keeps the wrapped lines spaced evenly.
            Text(
                text = annotatedString,
                fontSize = 11.sp,
                modifier = Modifier.fillMaxSize(),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontFamily = vazirmatnRegular,
                    textAlign = TextAlign.Justify,
                    color = textColor,
                    lineHeight = 16.sp
                )
            )
        }
    }
}
