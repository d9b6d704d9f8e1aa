/*
 * Draws the options menu screen: a fixed-height gradient header with a back button and a centred
 * title, followed by a column of labelled cards that each navigate to a route. OptionsScreen reads
 * the system dark setting once and passes it down to ModernOptionsButton, which picks its own
 * card, text and shadow colors from that flag. The header is laid out left to right and the card
 * list right to left. Clicks go straight to the NavHostController: the back arrow pops the stack
 * and each card navigates to its paired route string.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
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
fun OptionsScreen(navController: NavHostController) {
    // Read once here and passed to every card, so the header, background and cards switch between
    // light and dark together; they follow the system setting, not a value taken from the
    // surrounding theme.
    val isDarkTheme = isSystemInDarkTheme()

    val primaryGradient = if (isDarkTheme) {
        Brush.verticalGradient(colors = listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(colors = listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }

    val backgroundGradientColor = if (isDarkTheme) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF121212),
                Color(0xFF263238)
            )
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFF8F9FA),
                Color(0xFFE3F2FD)
            )
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundGradientColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Forcing left to right keeps the back button on the left edge and the auto-mirrored arrow
        // pointing left, even when the surrounding layout is right to left.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Popping returns to whatever screen opened this one instead of pushing a new
                // destination.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp),
                    content = {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                )
                Text(
                    text = "آپشن ها",
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    fontFamily = vazirmatnMedium
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Each pair is label to route, and the route string is passed unchanged to navigate, so it
        // must match a destination registered in the navigation graph or the call throws.
        val options = listOf(
            "قفل درب ها با ترمز" to "auto_lock_brake",
            "باز شدن خودکار قفل درب ها" to "auto_unlock",
            "فلاشر خودکار" to "auto_turn_signal",
            "هشدار یادآوری دزدگیر" to "arm_reminder",
            "قفل خودکار درب ها در حرکت" to "auto_lock_in_speed"
        )

        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each card gets weight 1 and is followed by five weight-1 spacers, so ten
                // children share the height left after 40dp of padding and nine 12dp gaps; in a
                // 700dp tall column each card is (700 - 40 - 108) / 10 = 55.2dp high, and the
                // cards take the top half.
                options.forEach { (label, route) ->
                    ModernOptionsButton(
                        label = label,
                        onClick = { navController.navigate(route) },
                        modifier = Modifier.weight(1f),
                        isDark = isDarkTheme
                    )
                }
                repeat(5) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
fun ModernOptionsButton(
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
    val buttonTextColor = if (isDark) {
        Color.White
    } else {
        Color(0xFF424242)
    }

    val shadowColor = if (isDark) {
        Color(0x80000000)
    } else {
        Color(0x40000000)
    }

    // Labels longer than 20 characters get 11sp and all others 12sp; for example, a 22-character
    // label gets 11sp and a 16-character label gets 12sp. With maxLines = 1 below, a label wider
    // than the card is cut off rather than wrapped.
    val fontSize = when {
        label.length > 20 -> 11.sp  // متن طولانی
        label.length > 15 -> 12.sp  // متن متوسط
        else -> 12.sp               // متن کوتاه
    }

    // The card's own elevation is zero, so only this custom shadow shows, and it is darker in dark
    // mode. The shadow is drawn first, and the clip that follows trims the card to the same 12dp
    // corners without cutting off that shadow.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(12.dp),
                ambientColor = shadowColor,
                spotColor = shadowColor
            )
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = buttonBackgroundColor
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        ),
        border = CardDefaults.outlinedCardBorder()
    ) {
        // Filling the card and placing clickable before padding makes the whole card surface,
        // including its side padding, respond to taps.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = label,
                color = buttonTextColor,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                fontFamily = vazirmatnMedium,
                maxLines = 1
            )
        }
    }
}

/**
 * Each preview wraps the screen in the app theme with a freshly remembered nav controller that has
 * no graph set; this is enough to render the screen but not to carry out navigation.
 */
@Preview
@Composable
fun OptionsScreenPreview() {
    QuarivoAppTheme {
        OptionsScreen(navController = rememberNavController())
    }
}

@Preview
@Composable
fun OptionsScreenSmallPreview() {
    QuarivoAppTheme {
        OptionsScreen(navController = rememberNavController())
    }
}

@Preview
@Composable
fun OptionsScreenVerySmallPreview() {
    QuarivoAppTheme {
        OptionsScreen(navController = rememberNavController())
    }
}
