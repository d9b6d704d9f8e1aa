/*
 * Shows an animated welcome screen in a right-to-left layout, then moves on by itself after a
 * fixed delay. One infinite transition is the clock for every animation here: three gradient
 * stops, the title's color and pulse, and each particle's scale and alpha. The title size and
 * particle positions come from the screen's dp width and height. After eight seconds a launched
 * effect navigates to "define_admin" and removes "welcome" from the back stack, so Back cannot
 * return here.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quarivo.g10.vazirmatnMedium
import kotlinx.coroutines.delay

@Composable
fun WelcomeScreen(navController: NavHostController) {
    // Forcing Rtl also flips the start edge, so TopStart below means the top-right corner, and
    // positive x offsets move the particles leftward from the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp.dp
        val screenHeight = configuration.screenHeightDp.dp
        // Worked example: a 360dp-wide screen gives 360 × 0.6 / 23 ≈ 9.4sp, which the clamp raises
        // to 14sp. Only screens wider than about 537dp exceed 14sp, and 24sp is reached at 920dp.
        val baseTextSize = (screenWidth.value * 0.6 / 23).sp
        // Keep the title size between 14sp and 24sp
        val adjustedTextSize = when {
            baseTextSize > 24.sp -> 24.sp
            baseTextSize < 14.sp -> 14.sp
            else -> baseTextSize
        }

        // The gradient animations below pick pairs from this list by index, so reordering it
        // changes which colors blend.
        val happyColors = listOf(
            Color(0xFFFF6B6B),
            Color(0xFF4ECDC4),
            Color(0xFFFFD166),
            Color(0xFF6A0572),
            Color(0xFF118AB2),
            Color(0xFF06D6A0),
            Color(0xFFFF9E6D),
            Color(0xFF7209B7)
        )

        // Every animation below is registered on this single transition, so they all run from one
        // shared clock.
        val infiniteTransition = rememberInfiniteTransition()

        // The durations of 3200, 3500 and 3800ms differ, so the three gradient stops drift out of
        // step and the blend keeps changing.
        val color1 by infiniteTransition.animateColor(
            initialValue = happyColors[0],
            targetValue = happyColors[2],
            animationSpec = infiniteRepeatable(
                animation = tween(3200, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        val color2 by infiniteTransition.animateColor(
            initialValue = happyColors[1],
            targetValue = happyColors[3],
            animationSpec = infiniteRepeatable(
                animation = tween(3500, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        val color3 by infiniteTransition.animateColor(
            initialValue = happyColors[4],
            targetValue = happyColors[6],
            animationSpec = infiniteRepeatable(
                animation = tween(3800, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        // The animation only moves between white and a near-white, which gives the title a faint
        // shimmer.
        val textColor by infiniteTransition.animateColor(
            initialValue = Color(0xFFFFFFFF),
            targetValue = Color(0xFFF8F9FA),
            animationSpec = infiniteRepeatable(
                animation = tween(2800, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        // The title grows and shrinks by 2% around its normal size, taking 4.8 seconds in each
        // direction.
        val scale by infiniteTransition.animateFloat(
            initialValue = 0.98f,
            targetValue = 1.02f,
            animationSpec = infiniteRepeatable(
                animation = tween(4800, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(color1, color2, color3)
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Floating translucent particles
                (0..7).forEach { index ->
                    val particleScale by infiniteTransition.animateFloat(
                        initialValue = 0.8f,
                        targetValue = 1.2f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(
                                durationMillis = 3200 + (index * 400),
                                easing = LinearEasing
                            ),
                            repeatMode = RepeatMode.Reverse
                        )
                    )

                    // Alpha cycles more slowly than scale, with index 7 at 4000 + 7 × 500 =
                    // 7500ms, so the two effects rarely line up.
                    val particleAlpha by infiniteTransition.animateFloat(
                        initialValue = 0.1f,
                        targetValue = 0.3f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(
                                durationMillis = 4000 + (index * 500),
                                easing = LinearEasing
                            ),
                            repeatMode = RepeatMode.Reverse
                        )
                    )

                    // Particle size grows from 40dp to 110dp by index. The offset places index 7
                    // at 0.8 of the width from the start edge and at 0.15 + 7 × 0.08 = 0.71 of the
                    // height.
                    Box(
                        modifier = Modifier
                            .size((40 + index * 10).dp)
                            .offset(
                                x = (screenWidth.value * (0.1f + index * 0.1f)).dp,
                                y = (screenHeight.value * (0.15f + index * 0.08f)).dp
                            )
                            .background(
                                color = Color.White.copy(alpha = particleAlpha),
                                shape = MaterialTheme.shapes.extraLarge
                            )
                            .scale(particleScale)
                    )
                }
            }

            // Scale comes before background in the chain, so the translucent pill behind the title
            // pulses with the text. The explicit fontSize, fontWeight and fontFamily override the
            // matching values from headlineMedium.
            Text(
                text = "به نمونه‌سافت خوش آمدید!",
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .scale(scale)
                    .background(
                        color = Color(0x22000000),
                        shape = MaterialTheme.shapes.medium
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                color = textColor,
                fontSize = adjustedTextSize,
                fontWeight = FontWeight.Bold,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = MaterialTheme.typography.headlineMedium
            )
        }

        // The Unit key starts this effect once when the screen enters composition, and
        // recomposition does not restart it. If the screen leaves composition before the delay
        // ends, the coroutine is cancelled and no navigation happens.
        LaunchedEffect(Unit) {
            delay(8000)
            navController.navigate("define_admin") {
                // With inclusive set to true, the "welcome" entry itself is popped, not only the
                // entries above it.
                popUpTo("welcome") { inclusive = true }
            }
        }
    }
}
