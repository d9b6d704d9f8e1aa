/*
 * Shows a fixed Persian paragraph explaining the vehicle tracker's call-alert option. One
 * annotated string alternates plain runs with bold spans for key terms and the two button labels.
 * The caller's color and the Vazirmatn regular font are applied to the whole paragraph. The
 * composable holds no state, so every recomposition draws the same text.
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
 * textColor is the only input and colors the whole paragraph, bold spans included, because those
 * spans change only the font weight.
 */
@Composable
internal fun CallAlertMessage(textColor: Color) {

    // The column holds a single Text, so spacedBy(12.dp) adds no visible gap unless more children
    // are added.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                        // The 12.sp size and 16.sp line height override the bodyMedium defaults.
                        // Justify stretches every line except the last to the full width set by
                        // fillMaxWidth.
                        Text(
                        text = buildAnnotatedString {
                            // The text says that on security threats the device can alert the
                            // admin or user by phone call, in addition to a warning SMS.
                            append("دستگاه ردیاب خودرو این قابلیت را دارد که در صورت ")
                            // Each withStyle adds only bold weight, so these runs keep the color,
                            // size and font set by the outer style.
                            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("بروز تهدیدات امنیتی")
                            }
                            // Commas and spaces are kept outside the bold spans so punctuation
                            // stays at regular weight.
                            append("، علاوه بر ")
                            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("ارسال پیامک هشدار")
                            }
                            append("، از طریق ")
                            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("تماس تلفنی")
                            }
                            append(" با ")
                            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("مدیر (Admin)")
                            }
                            append(" و یا ")
                            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("کاربر (User)")
                            }
                            // This run asks the reader to tap the enable or the disable call-alert
                            // button, named in bold next, to send the matching SMS.
                            append(" نیز هشدار را اعلام کند. در ادامه بسته به اینکه می خواهید از این آپشن استفاده کنید یا خیر، بر روی یکی از دکمه های ")
                            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("«فعال کردن هشدار با تماس»")
                            }
                            append(" یا ")
                            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("«غیر فعال کردن هشدار با تماس»")
                            }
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
