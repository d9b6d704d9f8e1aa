/*
 * Collects a device name, an IMEI and a password in a form shown in a forced right-to-left layout.
 * The three fields are Compose state objects that start empty, and a stored number is read from
 * the "quarivo_prefs" SharedPreferences file. Light or dark colors are chosen from the system
 * theme and handed, together with the state, context, preferences and nav controller, to
 * EnterImeiScreenContent, whose returned function is invoked at once. Several previews render the
 * screen at different sizes and in dark mode.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.quarivo.g10.R
import com.quarivo.g10.ui.theme.QuarivoAppTheme

/**
 * The opt-in lets this function use Material 3 APIs that are marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EnterImeiScreen(navController: NavHostController) {
    // The context serves two purposes: it opens the preferences file, and it is passed on to the
    // content so that code can use it too.
    val ctx = LocalContext.current
    // Plain remember, not rememberSaveable: all three fields start empty again after a
    // configuration change or when this destination re-enters composition.
    val deviceName = remember { mutableStateOf("") }
    // The MutableState object itself is passed on, not its value, so the content can both read and
    // write it, and each write triggers a recomposition.
    val imei = remember { mutableStateOf("") }
    // Like imei, this holds only in-memory state and is not written to preferences here.
    val password = remember { mutableStateOf("") }

    // Retrieve GPS number from SharedPreferences
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // getString is declared nullable, so the elvis keeps gpsNumber a non-null String. It is read
    // again on every recomposition. With nothing stored, the SIM check on save fails.
    val gpsNumber = prefs.getString("TEMP_GPS_NUMBER", "") ?: ""


    // Theme colors
    val isDark = isSystemInDarkTheme()

    // Primary gradient (light / dark variants)
    val primaryGradient = if (isDark) {
        // Each vertical gradient runs from its first color at the top to its second at the bottom,
        // and isDark picks which pair is used.
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }

    // Background: full-body background gradient (light / dark variants)
    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }

    // Card background for input fields
    val cardBackgroundColor = if (isDark) Color(0xFF2D2D2D) else Color.White

    // Surface: card / list / header background color
    val surfaceColor = Color(if (isDark) 0xFF37474F else 0xFFF5F5F5)

    // Text color displayed on surface
    val textColor = if (isDark) Color.White else Color(0xFF424242)

    // Secondary or de-emphasized text
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)

    // The fill of the confirm button.
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)

    val highlightColor = if (isDark) Color(0xFF2196F3) else Color(0xFF1976D2)

    // Force RTL
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The fifteen arguments are positional, so their order must match the parameter list of
        // EnterImeiScreenContent exactly. The trailing () invokes the function it returns inside
        // this provider, so that content is laid out right-to-left.
        EnterImeiScreenContent(
            backgroundBrush, cardBackgroundColor, primaryGradient, textColor, isDark, surfaceColor, secondaryTextColor,
            deviceName, imei, password, gpsNumber, ctx, prefs, navController, accentColor
        )()
    }
}

/**
 * Every preview wraps the screen in QuarivoAppTheme and a fresh rememberNavController, so it
 * renders without a NavHost from the running app.
 */
@Preview(
    name = "Very Small Phone (Layout Stability)",
    widthDp = 320,
    heightDp = 480,
    showSystemUi = true,
    showBackground = true
)
/**
 * At 320 by 480 dp, this checks that the form still lays out on a short screen.
 */
@Composable
fun EnterImeiScreenSmallPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}

@Preview(
    name = "Normal Phone (Standard View)",
    widthDp = 375,
    heightDp = 812,
    showSystemUi = true,
    showBackground = true
)
/**
 * This preview uses a typical tall phone size of 375 by 812 dp.
 */
@Composable
fun EnterImeiScreenNormalPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}

/**
 * UI_MODE_NIGHT_YES makes isSystemInDarkTheme return true, so this preview shows the dark branch
 * of every color choice.
 */
@Preview(
    name = "Dark Mode Preview (Theme Test)",
    widthDp = 412,
    heightDp = 915,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    showSystemUi = true,
    showBackground = true
)
/**
 * Only this preview sets the night mode, so it is the one place the dark gradients and text colors
 * can be checked.
 */
@Composable
fun EnterImeiScreenDarkPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}

/**
 * At 240 by 320 dp, this is the smallest size previewed, and it shows whether the form still fits
 * or overflows.
 */
@Preview(
    name = "Very Small Phone (Layout Stability)",
    widthDp = 240,
    heightDp = 320,
    showSystemUi = true,
    showBackground = true
)
/**
 * The body is identical to the other previews; only the annotation's size differs.
 */
@Composable
fun EnterImeiScreenVerySmallPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}

/**
 * This uses the same 412 by 915 dp size as the dark preview, so the two theme branches can be
 * compared side by side.
 */
@Preview(
    name = "Default Preview (Standard Design)",
    widthDp = 412,
    heightDp = 915,
    showSystemUi = true,
    showBackground = true
)
/**
 * The default light theme applies here because no uiMode is set on this preview.
 */
@Composable
fun EnterImeiScreenDefaultPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}
