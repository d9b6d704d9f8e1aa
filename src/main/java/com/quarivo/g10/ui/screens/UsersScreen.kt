/*
 * Builds a user-management menu screen: a fixed-height gradient header with a back button and
 * title, then a column of seven card buttons whose labels are matched to navigation routes. The
 * dark flag is read once in UsersScreen and passed to every ModernUsersButton, so the header,
 * background and cards always switch together. The header is forced left-to-right and the button
 * column right-to-left. Each card's height comes from shared weights rather than a fixed size.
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
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium

@Composable
fun UsersScreen(navController: NavHostController) {
    // The colours follow the system dark setting directly, not QuarivoAppTheme, so previews use
    // the host's dark mode setting.
    val isDarkTheme = isSystemInDarkTheme()

    val primaryGradient = if (isDarkTheme) {
        Brush.verticalGradient(colors = listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(colors = listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }

    val backgroundBrush = if (isDarkTheme) {
        Brush.verticalGradient(colors = listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(colors = listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush)
    ) {
        // Header sempre LTR
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Because the back button aligns to CenterStart, forcing LTR around this Box keeps it
            // on the left edge whatever the surrounding layout direction is.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // popBackStack returns to the screen that navigated here. The shared controller is
                // the only link between this screen and the rest of the navigation graph.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "بازگشت",
                        tint = Color.White
                    )
                }
                Text(
                    text = "مدیریت کاربران",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // Contenuto RTL
        val buttons = listOf(
            "تعیین شماره مدیر",
            "تعیین شماره کاربر",
            "حذف شماره کاربر",
            "ارسال هشدار ها به مدیر",
            "ارسال هشدارها به کاربر",
            "فعال کردن دسترسی کاربر به میکروفن",
            "غیر فعال کردن دسترسی کاربر به میکروفن"
        )
        // Only horizontal placement and text direction follow this RTL setting. The buttons still
        // stack top to bottom in list order.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The when matches each label by its exact text, and it has no else branch. If a
                // label in the list is edited without editing its branch, that button still draws
                // but does nothing on click.
                buttons.forEach { buttonText ->
                    ModernUsersButton(
                        label = buttonText,
                        onClick = {
                            when (buttonText) {
                                "تعیین شماره مدیر" -> navController.navigate("change_admin")
                                "تعیین شماره کاربر" -> navController.navigate("change_user")
                                "حذف شماره کاربر" -> navController.navigate("remove_user")
                                "ارسال هشدار ها به مدیر" -> navController.navigate("alarms_to_admin")
                                "ارسال هشدارها به کاربر" -> navController.navigate("alarms_to_user")
                                "فعال کردن دسترسی کاربر به میکروفن" -> navController.navigate("mic_on")
                                "غیر فعال کردن دسترسی کاربر به میکروفن" -> navController.navigate("mic_off")
                            }
                        },
                        isDark = isDarkTheme,
                        modifier = Modifier.weight(1f)
                    )
                }
                
                // The three weighted spacers share height equally with the seven weighted buttons,
                // giving ten shares, and spacedBy puts 12dp between all ten children. For example,
                // at 640dp high: 640 - 64 - 8 = 568, minus 40 of padding = 528, minus 9 gaps × 12
                // = 420, so each button is 42dp.
                repeat(3) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
fun ModernUsersButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean
) {
    // Colours come from the isDark argument, not from the Material theme, so a caller must pass
    // the same flag it used for its own background.
    val buttonColor = if (isDark) Color(0xFF37474F) else Color.White
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val shadowColor = if (isDark) Color(0x80000000) else Color(0x40000000)
    
    // Smaller font size for longer labels
    val fontSize = when {
        // Lengths count characters, spaces included. A 26-character label gets 10sp, one of 21 to
        // 25 gets 11sp, and anything shorter gets 12sp. Text is still held to one line below, so a
        // label too wide even at 10sp is cut off rather than wrapped.
        label.length > 25 -> 10.sp
        label.length > 20 -> 11.sp
        else -> 12.sp
    }
    
    // The Card's own elevation is zero, so the only shadow is the custom one drawn by the shadow
    // modifier. That shadow is placed before clip so it is not cut away by the rounded clip that
    // follows.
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
        colors = CardDefaults.cardColors(containerColor = buttonColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = CardDefaults.outlinedCardBorder()
    ) {
        // The whole card is clickable because fillMaxSize fills the card and clickable comes
        // before padding, so the ripple also covers the padded area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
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
 * The three previews differ only in width and height, to check that the ten-share heights and the
 * font shrinking still fit on narrower screens.
 */
@Preview(showBackground = true, widthDp = 360, heightDp = 640)
@Composable
fun UsersScreenPreview() {
    QuarivoAppTheme {
        UsersScreen(navController = rememberNavController())
    }
}

@Preview(showBackground = true, widthDp = 320, heightDp = 640)
@Composable
fun UsersScreenSmallPreview() {
    QuarivoAppTheme {
        UsersScreen(navController = rememberNavController())
    }
}

/**
 * At this height the same calculation gives 520 - 64 - 8 - 40 - 108 = 300, so each button is 30dp
 * tall.
 */
@Preview(showBackground = true, widthDp = 260, heightDp = 520)
@Composable
fun UsersScreenVerySmallPreview() {
    QuarivoAppTheme {
        UsersScreen(navController = rememberNavController())
    }
}
