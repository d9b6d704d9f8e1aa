/*
 * Shows a full-screen menu that sends the user to one of ten command screens through the given
 * NavHostController. OtherScreen picks gradient brushes from the system dark-theme setting and
 * draws a fixed-height header whose back button pops the back stack. Below the header it renders
 * one ModernOtherButton per label. Each button's click maps the label text to a navigation route.
 * ModernOtherButton only styles and lays out a single tappable card, and the three previews wrap
 * the screen in the app theme.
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
import androidx.compose.material.icons.filled.ArrowForward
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
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

/**
 * Other functions screen
 * Displays all other available functions as a vertical list of buttons
 */
@Composable
fun OtherScreen(
    navController: NavHostController
) {
    // Read once per composition and used both for the brushes here and passed to every button, so
    // all parts of the screen switch theme together.
    val isDarkTheme = isSystemInDarkTheme()
    
    // Define brand colors
    val primaryGradient = if (isDarkTheme) {
        // The header brush runs top to bottom between two blues, with the darker pair used in dark
        // theme.
        Brush.verticalGradient(
            colors = listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(Color(0xFF2196F3), Color(0xFF1976D2))
        )
    }
    
    // The page background is a separate vertical gradient from the header's, so the header stays
    // visually distinct in both themes.
    val backgroundBrush = if (isDarkTheme) {
        Brush.verticalGradient(
            colors = listOf(Color(0xFF121212), Color(0xFF263238))
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD))
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // RTL Layout - Persian Design - Keep header in LTR for proper arrangement
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Professional iOS-style header with navigation
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Back navigation on the start side
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    // The header is forced to LTR, so CenterStart puts this button on the left
                    // edge even though the content below is laid out right to left.
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = "بازگشت",
                        tint = Color.White
                    )
                }

                // Centered title
                Text(
                    text = "سایر دستورات",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }

        // The fixed 8.dp gap separates the header from the padded button column.
        Spacer(modifier = Modifier.height(8.dp))

        // List of all other function buttons in Persian
        val functionButtons = listOf(
            "درب ها قفل شوند",
            "قفل درب ها باز شود",
            "جستجوی موقعیت در حافظه",
            "درخواست رمز جدید از سرور",
            "ارسال اطلاعات به سرور",
            "ذخیره اطلاعات در حافظه داخلی",
            "پاک کردن حافظه داخلی",
            "گزارش وضعیت",
            "شارژ باقیمانده سیم کارت ردیاب",
            "ارسال کد دستوری USSD"
        )

        // RTL Layout for content - Persian Design
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // Because this column fills the remaining height, the weighted buttons divide what is
            // left after the 20.dp padding and nine 12.dp gaps between ten items into equal
            // heights.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Button order on screen follows the list order, with the first label at the top.
                for (label in functionButtons) {
                    // Routing depends on exact string equality between these list entries and the
                    // when branches. A label edited in only one place, or added without a branch,
                    // renders but does nothing when tapped.
                    ModernOtherButton(
                        label = label,
                        onClick = {
                            when (label) {
                                "درب ها قفل شوند" -> navController.navigate("lock_doors")
                                "قفل درب ها باز شود" -> navController.navigate("unlock_doors")
                                "جستجوی موقعیت در حافظه" -> navController.navigate("offline_map")
                                "درخواست رمز جدید از سرور" -> navController.navigate("request_password")
                                "ارسال اطلاعات به سرور" -> navController.navigate("send_data_to_server")
                                "ذخیره اطلاعات در حافظه داخلی" -> navController.navigate("store_data_in_memory")
                                "پاک کردن حافظه داخلی" -> navController.navigate("erase_memory")
                                "گزارش وضعیت" -> navController.navigate("report_status")
                                "شارژ باقیمانده سیم کارت ردیاب" -> navController.navigate("check_credit")
                                "ارسال کد دستوری USSD" -> navController.navigate("send_ussd")
                            }
                        },
                        modifier = Modifier.weight(1f),
                        isDark = isDarkTheme
                    )
                }
            }
        }
    }
}

/**
 * Draws one full-width rounded card whose whole inner area is clickable. Its height comes from the
 * caller's modifier, which here is a column weight.
 */
@Composable
fun ModernOtherButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean
) {
    // The dark theme uses a blue-gray card on the dark gradient, and the light theme uses white on
    // the light gradient.
    val buttonBackground = if (isDark) {
        Color(0xFF37474F) // Blue-gray card background
    } else {
        Color.White // Card background for light mode
    }

    val textColor = if (isDark) {
        Color.White
    } else {
        Color(0xFF424242) // Dark gray text for better readability
    }

    // The shadow is more opaque in dark theme (0x80 alpha versus 0x40) so it still shows against
    // the darker background.
    val shadowColor = if (isDark) {
        Color(0x80000000)
    } else {
        Color(0x40000000)
    }

    // Responsive font size based on text length
    val fontSize = when {
        // A 21-character label gets 11.sp, while a 16-character or 10-character label gets 12.sp.
        label.length > 20 -> 11.sp
        label.length > 15 -> 12.sp
        else -> 12.sp
    }

    // The shadow is drawn with clip = false before clip() so it can spill outside the rounded
    // shape. The card's own elevation is zero, so this modifier shadow is the only one.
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
        colors = CardDefaults.cardColors(
            containerColor = buttonBackground
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        ),
        border = CardDefaults.outlinedCardBorder(),
        shape = RoundedCornerShape(12.dp)
    ) {
        // The Box fills the card so taps anywhere on the card, not just on the text, trigger
        // onClick. The clickable comes before the padding, so the padded margin is clickable too.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // Text is limited to one line, so a label too wide for the card after 16.dp side
            // padding is cut rather than wrapped.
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

@Preview(showBackground = true, showSystemUi = true, name = "Other Screen")
@Composable
fun OtherScreenPreview() {
    // Each preview renders the screen inside the app theme with a fresh NavController that is not
    // attached to any NavHost.
    QuarivoAppTheme {
        OtherScreen(navController = rememberNavController())
    }
}

/**
 * This preview has the same body as the one above and differs only in its annotation name.
 */
@Preview(showBackground = true, showSystemUi = true, name = "Other Screen - Small")
@Composable
fun OtherScreenSmallPreview() {
    QuarivoAppTheme {
        OtherScreen(navController = rememberNavController())
    }
}

/**
 * This preview also differs from the others only by its name, since its body is identical.
 */
@Preview(showBackground = true, showSystemUi = true, name = "Other Screen - Very Small")
@Composable
fun OtherScreenVerySmallPreview() {
    QuarivoAppTheme {
        OtherScreen(navController = rememberNavController())
    }
}
