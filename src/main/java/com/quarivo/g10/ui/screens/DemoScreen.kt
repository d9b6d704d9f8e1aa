/*
 * Shows a full-screen splash with one brand word sized from the screen width, then moves on to the
 * "video_demo" route after three seconds. Colors come from the current Material theme, so the
 * splash follows its light or dark scheme.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quarivo.g10.remSemiBold
import kotlinx.coroutines.delay

@Composable
fun DemoScreen(navController: NavHostController) {
    // Calcular tamaño de fuente basado en el ancho de pantalla
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.toFloat()
    val textLength = 8 // "QUARIVO" tiene 8 caracteres
    // This takes 60% of the width in dp and divides it by 8; for example, 360dp gives 27sp.
    val baseFontSize = (screenWidth * 0.6 / textLength).sp

    // Limitar el tamaño mínimo y máximo
    val responsiveFontSize = when {
        // The cap applies above 640dp and the floor below 320dp; for example, 1000dp gives 75sp,
        // which becomes 48sp.
        baseFontSize.value > 48f -> 48.sp  // Máximo 48sp
        baseFontSize.value < 24f -> 24.sp  // Mínimo 24sp
        else -> baseFontSize
    }

    val backgroundColor = MaterialTheme.colorScheme.background
    val textColor = MaterialTheme.colorScheme.onBackground

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // With maxLines 1 and 85% of the width, text that is too wide is cut off rather than
        // wrapped.
        Text(
            text = "QUARIVO",
            fontSize = responsiveFontSize,
            fontWeight = FontWeight.Bold,
            fontFamily = remSemiBold,
            color = textColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth(0.85f)
        )
    }

    // Después de 3 segundos, navega al demo de video
    LaunchedEffect(Unit) {
        // The effect starts once; leaving composition earlier cancels the delay and skips
        // navigation.
        delay(3000)
        navController.navigate("video_demo") {
            // Removing "demo" itself keeps Back from returning to the splash.
            popUpTo("demo") { inclusive = true }
        }
    }
}
