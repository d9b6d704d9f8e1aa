/*
 * Shows the help text for the send-alarms-to-admin command as two justified Persian paragraphs in
 * a column, with key phrases in bold. The caller sets only the text color, while size, font,
 * alignment and line height are fixed here.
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
fun SendAlarmsToAdminContent(textColor: Color) {
    // fillMaxSize lets the column take all the space its parent allows. spacedBy(12.dp) puts one
    // 12 dp gap between the two paragraphs, not before or after them.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = buildAnnotatedString {
                // This paragraph says that running the command makes the tracker device's admin
                // the main contact for the vehicle's security alerts, so they receive alerts on
                // any security threat.
                append("با اجرای این دستور، ")
                // Each withStyle block bolds only the text appended inside it. The plain appends
                // around it carry the joining spaces and punctuation, so moving text across a
                // block boundary changes which words are bold.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«مدیر دستگاه ردیاب»") }
                append(" به عنوان ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«مخاطب اصلی هشدارهای امنیتی»") }
                append(" خودرو تعیین می شود و در صورت بروز ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«هرگونه تهدید امنیتی»") }
                append("، هشدارهای مربوطه را دریافت خواهد کرد.")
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
        // This paragraph repeats the first paragraph's style exactly, so a style change must be
        // made in both places to keep them matching.
        Text(
            text = buildAnnotatedString {
                append("در ادامه بر روی دکمه ")
                // This paragraph tells the user to tap the send-alarms-to-admin button so the
                // related SMS is sent, with the button label bold and in guillemets like the
                // phrases above.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("«ارسال هشدارها به مدیر»") }
                append(" کلیک کنید تا پیامک مربوطه ارسال گردد.")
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
    }
}
