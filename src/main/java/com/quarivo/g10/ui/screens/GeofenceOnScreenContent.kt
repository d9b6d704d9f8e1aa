/*
 * Builds one Persian help paragraph about the three geofence alert modes and shows it in a
 * justified Text inside a full-size Column. Mode names are bold spans in an annotated string, and
 * textColor is passed to both the base style and every span. It is private, so it can only be
 * called from within this file.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
 * محتوای متنی بخش «حصار جغرافیایی»
 * فقط متن با استایل Vazirmatn؛ کلمات کلیدی پررنگ و هم‌رنگ با متن.
 */
@Composable
private fun GeofenceOnScreenContent(
    textColor: Color,
) {

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Plain segments use append; each bold run is wrapped in withStyle, which pushes the
        // SpanStyle, runs the block and pops it, so the bold applies only to the text appended
        // inside that block.
        val bodyAnnotated = buildAnnotatedString {
            append("حصار جغرافیایی با یکی از سه حالت ")
            // The three mode names first appear together in «» quotes, then each is bolded again
            // without quotes at the start of its own explaining sentence.
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("«ورود»") }
            append("، ")
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("«خروج»") }
            append(" و ")
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("«عبور»") }
            append(" روشن می شود. در حالت ")
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("ورود") }
            // Entry mode sends the SMS alert when the vehicle enters the area, and exit mode sends
            // it when the vehicle leaves.
            append("، با ورود خودرو به محدوده، پیامک هشدار ارسال می شود. در حالت ")
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("خروج") }
            append("، خروج خودرو از محدوده باعث ارسال پیامک هشدار می شود. در حالت ")
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("عبور") }
            // Pass mode alerts on any boundary crossing; the double newline then ends the first
            // paragraph and leaves a blank line before the instruction paragraph.
            append("، هرگاه خودرو از مرزهای محدوده عبور کند، پیامک هشدار ارسال می گردد.\n\n")

            append("در ادامه ")
            withStyle(
                SpanStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                )
            ) { append("حالت مورد نظر") }
            append(" را انتخاب کنید تا پیامک مربوطه ارسال گردد.")
        }

        // The spans override only the fields they set on top of this style, so since their color
        // equals textColor, bold words differ by weight alone. The fixed 12sp size and 16sp line
        // height replace the bodyMedium values.
        Text(
            text = bodyAnnotated,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textColor,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Justify,
                fontSize = 12.sp,
                lineHeight = 16.sp,
            ),
        )
    }
}
