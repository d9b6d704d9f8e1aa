/*
 * Gates the app behind its stored password: the typed text lives only in this composable's state,
 * is shown masked, and is compared with the stored hash through appPasswordMatches only when the
 * button is pressed. The form is forced right-to-left. Its gradient, field and text colors follow
 * the system dark-theme setting.
 */
package com.quarivo.g10

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarivo.g10.ui.screens.AppPasswordActionButton
import com.quarivo.g10.ui.screens.appPasswordMatches

/**
 * Shown at start while an app password (QUARIVO_PWA_PWD, its salted hash) is stored: the right
 * password calls onUnlock, a wrong one is refused with a toast.
 */
@Composable
fun AppLockScreen(passwordHash: String, onUnlock: () -> Unit) {
    val ctx = LocalContext.current
    // Plain remember, not rememberSaveable, keeps the typed text across recompositions but starts
    // it empty again whenever the activity is recreated. MainActivity keeps the locked flag itself
    // in saveable state.
    var entered by remember { mutableStateOf("") }
    val isDark = isSystemInDarkTheme()
    val backgroundBrush = if (isDark) Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)

    // Providing Rtl here sets the layout direction for everything inside, whatever the device
    // locale, so Start-aligned content sits on the right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(
            modifier = Modifier.fillMaxSize().background(backgroundBrush).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {
            // Nothing here trims or changes the input, so appPasswordMatches receives the raw
            // field text, spaces included.
            OutlinedTextField(
                value = entered,
                onValueChange = { entered = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = LocalTextStyle.current.copy(color = textColor, fontSize = 14.sp, fontFamily = vazirmatnMedium, textAlign = TextAlign.Center),
                placeholder = {
                    Text("رمز اپلیکیشن", Modifier.fillMaxWidth(), color = textColor, fontSize = 14.sp, fontFamily = vazirmatnRegular, textAlign = TextAlign.Center)
                },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                colors = TextFieldDefaults.colors(focusedContainerColor = surfaceColor, unfocusedContainerColor = surfaceColor)
            )
            // The field value is read only at click time. A match calls onUnlock, which in
            // MainActivity clears its locked flag so the navigation graph replaces this screen. A
            // mismatch leaves the text in the field and shows the toast using the context captured
            // above.
            AppPasswordActionButton(
                text = "ورود",
                onClick = {
                    if (appPasswordMatches(entered, passwordHash)) onUnlock()
                    else Toast.makeText(ctx, "رمز اشتباه است", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.height(56.dp),
                isDark = isDark,
                accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
            )
        }
    }
}
