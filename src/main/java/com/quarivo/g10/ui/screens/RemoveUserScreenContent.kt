/*
 * Renders the explanatory text for removing a user's phone number as two justified Persian
 * paragraphs in a column, both using the caller's text color and the same 12sp vazirmatnRegular
 * style, with bold spans on key phrases.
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
 * Takes only the text color from the caller, so the enclosing screen controls theming; it holds no
 * state and exposes no callbacks.
 */
@Composable
internal fun RemoveUserScreenContent(textColor: Color) {
    // Fills the available space and puts 12dp between the two paragraphs; Alignment.Start follows
    // layout direction, so under a right-to-left locale it is the right edge.
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // States that the command removes the user's mobile number and that afterwards only the
        // manager can run commands.
        Text(
            text = buildAnnotatedString {
                append("با انجام این دستور، ")
                // withStyle bolds only the phrase appended inside it, and the text appended after
                // it goes back to normal weight.
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«شماره تلفن همراه کاربر»") }
                append(" حذف می شود و پس از آن ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«تنها مدیر»") }
                append(" امکان اجرای دستورات را خواهد داشت.")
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
        // Tells the user to click the remove-number button so the related SMS is sent; its style
        // block repeats the first paragraph's, so a change to one must be copied to the other.
        Text(
            text = buildAnnotatedString {
                append("برای این منظور بر روی دکمه ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) { append("«حذف شماره کاربر»") }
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
