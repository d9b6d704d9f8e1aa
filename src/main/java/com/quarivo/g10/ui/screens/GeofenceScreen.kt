/*
 * Draws a geofence menu screen: a gradient header with a back button and a centred title, then
 * four option cards stacked in a column. Colours and gradients switch on the system dark-mode
 * flag, which is read once and passed to each card. The header forces left-to-right layout and the
 * card list forces right-to-left, so Start alignment lands on opposite sides in the two parts.
 * Tapping a card matches its label text in a when block and navigates to a route string. Three
 * previews render the same screen at different sizes.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.R
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

@Composable
fun GeofenceScreen(navController: NavHostController) {
    // Read once here and passed down, so every card follows the same theme decision as the header
    // and background.
    val isDark = isSystemInDarkTheme()
    val primaryGradient = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }

    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }

    // لیست دکمه‌ها
    val items = listOf(
        "تعیین ناحیه حصار جغرافیایی",
        "روشن کردن حصار جغرافیایی",
        "خاموش کردن حصار جغرافیایی",
        "مشاهده ناحیه حصار"
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Inside the left-to-right provider, CenterStart always puts the back button on the
            // left edge whatever the device locale, while the title at Center stays centred.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // دکمه برگشت
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.back_vector), // آیکون مناسب
                        contentDescription = "بازگشت",
                        tint = Color.White,
                        modifier = Modifier.size(28.dp)
                    )
                }

                // عنوان - کاملاً وسط
                Text(
                    text = "حصار جغرافیایی",
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Right-to-left here makes Alignment.Start mean the right edge, which suits the Persian
        // labels.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {

            // spacedBy puts a 12dp gap between every pair of children, including the empty spacers
            // added below, so 10 children give 9 gaps.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The click handler compares the label string itself, so a label edited in items
                // must be edited the same way in its when branch. A label that matches no branch
                // does nothing on tap, because the when has no else.
                items.forEach { title ->
                    ModernGeofenceButton(
                        label = title,
                        onClick = {
                            when (title) {

                                "تعیین ناحیه حصار جغرافیایی" -> {
                                }

                                "روشن کردن حصار جغرافیایی" -> {
                                     // The route string must match a destination registered in the
                                     // navigation graph, or navigate throws
                                     // IllegalArgumentException.
                                     navController.navigate("geofence_on")
                                }

                                "خاموش کردن حصار جغرافیایی" -> {
                                    navController.navigate("geofence_off")
                                }

                                "مشاهده ناحیه حصار" -> {
                                     navController.navigate("see_geofence")
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        isDark = isDark
                    )
                }

                // اضافه کردن فضای خالی تا پایین صفحه
                repeat(6) {
                // Six spacers and four cards, each with weight 1f, split the column's free height
                // into ten equal shares, so the cards fill the top four tenths. On the 640dp
                // preview the free height is 640 - 64 - 8 - 40 - 108 = 420dp, so each card is 42dp
                // tall.
                Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Draws one rounded, shadowed card whose whole area is clickable, with a single centred line of
 * text whose size shrinks as the label gets longer.
 */
@Composable
fun ModernGeofenceButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean
) {
    val primaryColor = if (isDark) Color(0xFF37474F) else Color.White
    val primaryText = if (isDark) Color.White else Color(0xFF424242)
    val shadowColor = if (isDark) Color(0x80000000) else Color(0x40000000)

    // محاسبه اندازه فونت بر اساس طول متن
    val fontSize = when {
        // Checks run from the longest length down, so a 26-character label such as the first item
        // gets 10.sp. The 24-character second item gets 11.sp.
        label.length > 25 -> 10.sp
        label.length > 20 -> 11.sp
        else -> 12.sp
    }

    // The card's own elevation is zero, so all of its depth comes from the shadow modifier, which
    // uses the themed shadowColor for both ambient and spot shadows.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(12.dp),
                clip = false,
                ambientColor = shadowColor,
                spotColor = shadowColor
            )
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = primaryColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = CardDefaults.outlinedCardBorder()
    ) {
        // fillMaxSize lets the clickable cover the whole weighted card height, not just the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // With maxLines = 1 a long label is cut off rather than wrapped, which is why fontSize
            // shrinks with label length.
            Text(
                text = label,
                color = primaryText,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

// پیش‌نمایش‌های مختلف
@Preview(showBackground = true)
@Composable
fun GeofenceScreenPreview() {
    // rememberNavController gives the preview its own controller to pass in.
    QuarivoAppTheme {
        GeofenceScreen(navController = rememberNavController())
    }
}

/**
 * A fixed 320x640 size shows how the weighted cards and the smaller fonts fit a narrow screen.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 640)
@Composable
fun GeofenceScreenSmallPreview() {
    QuarivoAppTheme {
        GeofenceScreen(navController = rememberNavController())
    }
}

/**
 * At 560dp tall the free height is 560 - 64 - 8 - 40 - 108 = 340dp, so each card shrinks to 34dp.
 */
@Preview(showBackground = true, widthDp = 280, heightDp = 560)
@Composable
fun GeofenceScreenVerySmallPreview() {
    QuarivoAppTheme {
        GeofenceScreen(navController = rememberNavController())
    }
}
