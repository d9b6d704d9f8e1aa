/*
 * Renders the fixed help text for the change-user screen as two justified paragraphs in a column.
 * Each paragraph is built as an AnnotatedString, so the quoted key phrases are bold and the rest
 * stays at normal weight. The caller supplies only the text colour. Font size, family, alignment
 * and line height are set here and repeated for both paragraphs.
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
 * محتوای کارت راهنما
 */
@Composable
internal fun ChangeUserScreenInfoContent(textColor: Color) {
            // fillMaxSize lets the column take all the space its parent gives it, and the 8 dp
            // spacing applies only between the two paragraphs, not at the outer edges.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The first paragraph says the entered mobile number is registered as the tracker
                // device's user, and withStyle wraps only the quoted phrases so that only they
                // switch to bold.
                Text(
                    text = buildAnnotatedString {
                        append("با انجام این دستور، ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            append("«شماره تلفن همراه وارد شده»")
                        }
                        append(" به عنوان ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            append("«کاربر»")
                        }
                        append(" دستگاه ردیاب ثبت می شود.")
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

                // The second paragraph tells the user to press the send-command button so the SMS
                // is sent to the device. Its style copy matches the first paragraph's, so a change
                // to one should be mirrored in the other to keep them looking the same.
                Text(
                    text = buildAnnotatedString {
                        append("پس از وارد کردن شماره، بر روی دکمه ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            append("«ارسال دستور»")
                        }
                        append(" کلیک کنید تا پیامک مربوطه به دستگاه ارسال گردد.")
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
