/*
 * Sets up the state, the permission launcher and the theme-dependent colours for one screen, then
 * passes all of them to DefineAdminScreenContent under a forced right-to-left layout. Two text
 * states start empty and are handed down as MutableState objects, so the content can both read and
 * change them. The permission callback reacts only to a denial, showing a long toast through
 * showAlert. Three previews render the screen at two phone sizes and in night mode.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.ui.theme.QuarivoAppTheme

@SuppressLint("RememberReturnType")
@Composable
fun DefineAdminScreen(navController: NavHostController) {

    // ctx is captured by onResult and also passed down, so the toast and the content both use the
    // context current at composition.
    val ctx = LocalContext.current
    // remember keeps both holders across recompositions, so typed text is not reset to the empty
    // initial value on each redraw.
    val gps = remember { mutableStateOf("") }
    val admin = remember { mutableStateOf("") }

    // A granted result does nothing here; only false leads to the fixed message below.
    val onResult: (Boolean) -> Unit = { isGranted ->
        if (!isGranted) {
            showAlert(ctx, "\u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645\u06a9\u060c \u0644\u0637\u0641\u0627\u064b \u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u067e\u06cc\u0627\u0645\u06a9 \u0631\u0627 \u0628\u062f\u0647\u06cc\u062f.")
        }

    }

    // The launcher is only created here, not started, so whatever calls launch with a permission
    // name gets its Boolean answer in onResult.
    val smsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean> =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
            onResult
        )

    // This follows the system night setting, not the app theme, so the dark preview with
    // UI_MODE_NIGHT_YES takes the dark branches.
    val isDarkTheme = isSystemInDarkTheme()

    // Each gradient runs top to bottom, from the first listed colour to the second.
    val primaryGradientBrush = if (isDarkTheme) {
        Brush.verticalGradient(
            listOf(Color(0xFF1E88E5), Color(0xFF0D47A1))
        )
    } else {
        Brush.verticalGradient(
            listOf(Color(0xFF2196F3), Color(0xFF1976D2))
        )
    }

    val backgroundBrush = if (isDarkTheme) {
        Brush.verticalGradient(
            listOf(Color(0xFF121212), Color(0xFF263238))
        )
    } else {
        Brush.verticalGradient(
            listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD))
        )
    }

    // Every colour below is fixed per mode and does not read MaterialTheme, so changing
    // QuarivoAppTheme does not restyle this screen.
    val cardBackgroundColor = if (isDarkTheme) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = Color(if (isDarkTheme) 0xFF37474F else 0xFFF5F5F5)
    val textColor = if (isDarkTheme) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDarkTheme) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = Color(if (isDarkTheme) 0xFF4CAF50 else 0xFF388E3C)
    val infoColor = if (isDarkTheme) Color(0xFF2196F3) else Color(0xFF1976D2)

    // Right-to-left applies to everything inside, whatever the device locale, so start and end
    // padding and row order are mirrored.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Rtl
    ) {
        // The call returns a composable lambda that the trailing () invokes at once. The fourteen
        // arguments are positional, so their order must match that function's parameter list
        // exactly.
        DefineAdminScreenContent(
            backgroundBrush, cardBackgroundColor, primaryGradientBrush, textColor, isDarkTheme, surfaceColor,
            secondaryTextColor, gps, admin, ctx, smsPermissionLauncher, accentColor, navController, infoColor
        )()
    }
}

/**
 * LENGTH_LONG keeps the message visible for the longer standard toast duration. Any Context works,
 * since no window is attached.
 */
fun showAlert(ctx: Context, message: String) {
    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
}

/**
 * Each preview wraps the screen in QuarivoAppTheme and gives it a fresh NavController.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 480, name = "small_phone")
@Composable
fun DefineAdminScreenSmallPreview() {
    QuarivoAppTheme {
        DefineAdminScreen(
            navController = rememberNavController()
        )
    }
}

@Preview(showBackground = true, widthDp = 360, heightDp = 800, name = "normal_phone")
@Composable
fun DefineAdminScreenNormalPreview() {
    QuarivoAppTheme {
        DefineAdminScreen(
            navController = rememberNavController()
        )
    }
}

@Preview(
    showBackground = true,
    widthDp = 360,
    heightDp = 800,
    name = "dark_phone",
    uiMode = Configuration.UI_MODE_NIGHT_YES
)
@Composable
fun DefineAdminScreenDarkPreview() {
    QuarivoAppTheme {
        DefineAdminScreen(
            navController = rememberNavController()
        )
    }
}
