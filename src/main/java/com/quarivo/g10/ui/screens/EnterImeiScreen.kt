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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EnterImeiScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    // Plain remember, not rememberSaveable: all three fields start empty again after a
    // configuration change or when this destination re-enters composition, such as on return from
    // Settings.
    var deviceName by remember { mutableStateOf("") }
    var imei by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Retrieve GPS number from SharedPreferences
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // getString is declared nullable, so the elvis keeps gpsNumber a non-null String. It is read
    // again on every recomposition. With nothing stored, the title shows only "מכשיר " and a
    // trailing space.
    val gpsNumber = prefs.getString("TEMP_GPS_NUMBER", "") ?: ""


    // Theme colors
    val isDark = isSystemInDarkTheme()

    // Primary gradient (light / dark variants)
    val primaryGradient = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }

    // Background: full-body background gradient (light / dark variants)
    val backgroundColor = if (isDark) {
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

    // Used both as each field's primary colour and as the Continue button fill, so changing it
    // recolours both.
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)

    val highlightColor = if (isDark) Color(0xFF2196F3) else Color(0xFF1976D2)

    // Force RTL
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Everything inside is laid out right-to-left whatever the device locale, so Start is the
        // right edge and the Settings action sits on the left.
        Box(modifier = Modifier.fillMaxSize().background(backgroundColor)) {

            // --- BACKGROUND LAYER ---
            // Watermark drawn behind the content.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 50.dp, start = 0.dp, end = 0.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                // Top padding of 50 dp and an offset of −160 dp put the 600 dp image's top edge
                // about 110 dp above this box, so its upper part falls off-screen. This box comes
                // before the Scaffold, so it draws underneath it.
                Image(
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = "Background Logo",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .size(600.dp)
                        .offset(y = (-160).dp), // Hide part behind status bar
                    alpha = 0.50f
                )
            }

            // The transparent container and top bar let the watermark and gradient show through.
            // An opaque colour here would hide both.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                containerColor = Color.Transparent, // Transparent to show background layer
                topBar = {
                    CenterAlignedTopAppBar(
                        title = { Text("מכשיר " + gpsNumber, style = MaterialTheme.typography.titleLarge, color = Color.White) },
                        actions = {
                                IconButton(onClick = { navController.navigate(Screen.Settings.route) }) {
                                    Icon(Icons.Outlined.Settings, contentDescription = "Settings", tint = Color.White)
                                }
                        },
                        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                            containerColor = Color.Transparent,
                            titleContentColor = Color.White,
                            navigationIconContentColor = Color.White,
                            actionIconContentColor = Color.White
                        )
                    )
                }
            ) { padding ->

                Column(modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .navigationBarsPadding()
                ) {

                    // In this column, imePadding and navigationBarsPadding come after
                    // verticalScroll, so they add space to the scrolled content rather than shrink
                    // the viewport.
                    Spacer(Modifier.height(20.dp))

                    // Device Name
                    Text("🔘 הכנס שם מכשיר (אופציונאלי):", style = MaterialTheme.typography.labelLarge, color = textColor)
                    // TextDirection.Content takes the direction from the typed text, so a Latin
                    // name or digits run left-to-right inside this RTL screen. TextAlign.Start
                    // follows that resolved direction.
                    OutlinedTextField(
                        value = deviceName,
                        onValueChange = { deviceName = it },
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        colors = quarivoTextFieldColors(
                            primary = accentColor,
                            textColor = textColor,
                            mutedText = secondaryTextColor,
                            containerColor = cardBackgroundColor
                        ),
                        textStyle = LocalTextStyle.current.copy(
                            textDirection = TextDirection.Content,
                            textAlign = TextAlign.Start
                        )
                    )

                    Spacer(Modifier.height(16.dp))

                    // IMEI
                    Text("✅ הכנס IMEI / מספר מכשיר *", style = MaterialTheme.typography.labelLarge, color = textColor)

                    // KeyboardType.Number only chooses the keyboard and does not filter pasted
                    // text. The submit check only rejects an empty value.
                    OutlinedTextField(
                        value = imei,
                        onValueChange = { imei = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = quarivoTextFieldColors(
                            primary = accentColor,
                            textColor = textColor,
                            mutedText = secondaryTextColor,
                            containerColor = cardBackgroundColor
                        ),
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                        textStyle = LocalTextStyle.current.copy(
                            textDirection = TextDirection.Content,
                            textAlign = TextAlign.Start
                        ),
                        trailingIcon = {
                            IconButton(onClick = {
                                // QR scan
                                Toast.makeText(ctx, "Open QR scanner", Toast.LENGTH_SHORT).show()
                            }) {
                                Icon(Icons.Default.QrCodeScanner, contentDescription = "QR Scan")
                            }
                        }
                    )

                    Spacer(Modifier.height(16.dp))

                    // PASSWORD
                    Text("🔐 סיסמת מכשיר (6 ספרות) *", style = MaterialTheme.typography.labelLarge, color = textColor)

                    // An edit that would exceed 6 characters is dropped whole rather than
                    // truncated, so pasting 7 characters leaves the previous value unchanged.
                    OutlinedTextField(
                        value = password,
                        onValueChange = { if (it.length <= 6) password = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = quarivoTextFieldColors(
                            primary = accentColor,
                            textColor = textColor,
                            mutedText = secondaryTextColor,
                            containerColor = cardBackgroundColor
                        ),
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.NumberPassword)
                    )

                    Spacer(Modifier.height(25.dp))

                    // Checks run in order, IMEI then password. The first failure shows its toast
                    // and returns from onClick before navigate is reached. The device name is
                    // never checked.
                    Button(
                        onClick = {
                            if (imei.isEmpty()) {
                                showAlert(ctx,"אנא הכנס מספר IMEI")
                                return@Button
                            }
                            if (password.length != 6) {
                                // Because the field caps input at 6 characters, this fires only
                                // for 0 to 5 characters.
                                showAlert(ctx,"סיסמת המכשיר צריכה להיות בת 6 ספרות")
                                return@Button
                            }
                            navController.navigate(Screen.UseTemplate.route)
                        },
                        modifier = Modifier.fillMaxWidth().height(55.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accentColor),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("המשך", color = Color.White, style = MaterialTheme.typography.titleMedium)
                    }

                    // Extra bottom padding for scrolling
                    Spacer(Modifier.height(80.dp))
                }
            }
        }
    }
}

/**
 * Shows a long-duration toast with the caller's context. It is private, so only the button's
 * validation path in this file calls it.
 */
private fun showAlert(ctx: Context, message: String) {
    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
}

@Preview(
    name = "Very Small Phone (Layout Stability)",
    widthDp = 320,
    heightDp = 480,
    showSystemUi = true,
    showBackground = true
)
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
@Composable
fun EnterImeiScreenNormalPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}

/**
 * uiMode night makes isSystemInDarkTheme return true, so this is the only preview that renders the
 * dark colour set.
 */
@Preview(
    name = "Dark Mode Preview (Theme Test)",
    widthDp = 412,
    heightDp = 915,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    showSystemUi = true,
    showBackground = true
)
@Composable
fun EnterImeiScreenDarkPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}

/**
 * Shares its name with the 320×480 preview. The two differ only in size, 240×320 here.
 */
@Preview(
    name = "Very Small Phone (Layout Stability)",
    widthDp = 240,
    heightDp = 320,
    showSystemUi = true,
    showBackground = true
)
@Composable
fun EnterImeiScreenVerySmallPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}

@Preview(
    name = "Default Preview (Standard Design)",
    widthDp = 412,
    heightDp = 915,
    showSystemUi = true,
    showBackground = true
)
@Composable
fun EnterImeiScreenDefaultPreview() {
    QuarivoAppTheme {
        EnterImeiScreen(navController = rememberNavController())
    }
}
