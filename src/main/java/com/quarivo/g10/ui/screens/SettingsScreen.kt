/*
 * Draws a settings menu as one full-screen column: a 64dp gradient header with a back button and a
 * centered title, then a right-to-left list of equally tall card buttons. Each button navigates to
 * its own route on the NavHostController that is passed in. SettingsScreen reads the dark or light
 * setting once and passes it to ModernSettingsButton, so the header, the page background and the
 * cards switch together. The three preview functions render the same screen at default size, at
 * 411x731 dp and at 320x640 dp to show how the weighted buttons shrink.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

@Composable
fun SettingsScreen(navController: NavHostController) {
    // The value comes from the system setting, not from a color scheme, and it picks every color
    // pair below as well as the button colors.
    val isDark = isSystemInDarkTheme()
    // Each branch gives two stops for a top-to-bottom gradient; the header uses this pair and the
    // page behind it uses the background pair.
    val primaryGradientColors = if (isDark) {
        listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))
    } else {
        listOf(Color(0xFF2196F3), Color(0xFF1976D2))
    }
    val backgroundGradientColors = if (isDark) {
        listOf(Color(0xFF121212), Color(0xFF263238))
    } else {
        listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD))
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(backgroundGradientColors)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is fixed to left-to-right, so the back arrow and its start padding always sit
        // on the left edge, while the title stays centered either way.
        CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(Brush.verticalGradient(primaryGradientColors)),
                contentAlignment = Alignment.TopStart
            ) {
                // Pops the current entry off the back stack; if no entry lies below it, the call
                // leaves the screen where it is.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Text(
                    text = "تنظیمات",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.Center
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Each label is also the key matched in the when below, and that when has no else branch,
        // so a label changed in only one place makes its button do nothing when tapped.
        val buttons = listOf(
            "مدیریت دستگاه ها",
            "رمز اپلیکیشن", 
            "آپشن ها",
            "زبان پیامک ها",
            "تنظیم هشدار سرعت",
            "هشدار از طریق تماس تلفنی",
            "تنظیم منطقه زمانی ردیاب",
            "تنظیم APN دستگاه ردیاب",
            "ریبوت دستگاه ردیاب",
            "بازنشانی ردیاب",
            "بازنشانی دزدگیر"
        )
        // Right-to-left here makes Alignment.Start the right edge and lays out the Persian labels
        // in reading order.
        CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Rtl) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Every button and the trailing spacer have weight 1, so the 12 weighted children
                // split the height left after 11 gaps of 12dp; for example, 528dp available inside
                // the padding leaves 396dp, which gives 33dp per button.
                buttons.forEach { label ->
                    ModernSettingsButton(
                        label = label,
                        onClick = {
                            when (label) {
                                "مدیریت دستگاه ها" -> navController.navigate("device_management")
                                "زبان پیامک ها" -> navController.navigate("sms_language")
                                "تنظیم هشدار سرعت" -> navController.navigate("speed_warning")
                                "هشدار از طریق تماس تلفنی" -> navController.navigate("call_alert")
                                "تنظیم منطقه زمانی ردیاب" -> navController.navigate("timezone")
                                "تنظیم APN دستگاه ردیاب" -> navController.navigate("apn")
                                "ریبوت دستگاه ردیاب" -> navController.navigate("reboot")
                                "رمز اپلیکیشن" -> navController.navigate("app_password")
                                "آپشن ها" -> navController.navigate("options")
                                "بازنشانی ردیاب" -> navController.navigate("tracker_reset")
                                "بازنشانی دزدگیر" -> navController.navigate("alarm_reset")
                            }
                        },
                        modifier = Modifier.weight(1f),
                        isDark = isDark
                    )
                }
                // The spacer takes the same share as one button, which leaves an empty slot below
                // the last card.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Renders one settings entry as a rounded card with a single-line, centered label; the caller's
 * modifier is applied first, so the weight set by SettingsScreen decides the card's height.
 */
@Composable
fun ModernSettingsButton(
    label: String, 
    onClick: () -> Unit, 
    modifier: Modifier = Modifier, 
    isDark: Boolean
) {
    val buttonBackgroundColor = if (isDark) {
        Color(0xFF37474F)
    } else {
        Color.White
    }
    
    val textColor = if (isDark) {
        Color.White
    } else {
        Color(0xFF424242)
    }

    // Dark mode uses an alpha of 0x80 for both shadow colors, twice the 0x40 used in light mode.
    val shadowColor = if (isDark) {
        Color(0x80000000)
    } else {
        Color(0x40000000)
    }

    // Adjust font size based on text length to prevent overflow
    val fontSize = when {
        // Only labels longer than 20 characters drop to 11sp; a 16-character label and a
        // 10-character label both get 12sp.
        label.length > 20 -> 11.sp
        label.length > 15 -> 12.sp
        else -> 12.sp
    }

    // The card's own elevation is zero, so the only shadow is the custom one. The shadow is
    // applied before clip and with clip = false, so it is drawn outside the rounded edge instead
    // of being cut off.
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
        colors = CardDefaults.cardColors(
            containerColor = buttonBackgroundColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = CardDefaults.outlinedCardBorder()
    ) {
        // Because fillMaxSize comes before clickable, the whole card is the touch target, and
        // because padding comes after clickable, the 16dp side margins can still be tapped.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // With maxLines = 1, text wider than the card is cut off instead of wrapping, and the
            // smaller font size is the only other limit on width.
            Text(
                text = label,
                color = textColor,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

/**
 * Uses a fresh NavHostController from rememberNavController with no graph attached, so the preview
 * shows the layout only.
 */
@Preview(showBackground = true)
@Composable
fun SettingsScreenPreview() {
    QuarivoAppTheme {
        SettingsScreen(navController = rememberNavController())
    }
}

/**
 * A fixed 411x731 dp canvas for checking button heights on a mid-size screen.
 */
@Preview(
    showBackground = true,
    device = "id:pixel_5",
    widthDp = 411,
    heightDp = 731
)
@Composable
fun SettingsScreenSmallPreview() {
    QuarivoAppTheme {
        SettingsScreen(navController = rememberNavController())
    }
}

/**
 * At 320x640 dp, the weighted buttons get the least height of the three previews.
 */
@Preview(
    showBackground = true,
    device = "id:pixel_3a",
    widthDp = 320,
    heightDp = 640
)
@Composable
fun SettingsScreenVerySmallPreview() {
    QuarivoAppTheme {
        SettingsScreen(navController = rememberNavController())
    }
}
