package com.quarivo.g10

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.ui.screens.AddDeviceScreen
import com.quarivo.g10.ui.screens.AppPasswordScreen
import com.quarivo.g10.ui.screens.DeviceManagementScreen
import com.quarivo.g10.ui.screens.RemoveDeviceScreen
import com.quarivo.g10.ui.screens.LogoSelectionScreen
import com.quarivo.g10.ui.screens.MainPage
import com.quarivo.g10.ui.screens.SelectCarScreen
import com.quarivo.g10.ui.screens.WelcomeScreen
import com.quarivo.g10.ui.theme.QuarivoAppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
        // The setup flow adds a device each time it runs, so it is only for a first run.
        val start = if (prefs.getString("QUARIVO_SELECTED", null) != null) "main" else "welcome"
        val appPassword = prefs.getString("QUARIVO_PWA_PWD", null)
        setContent {
            QuarivoAppTheme {
                var locked by rememberSaveable { mutableStateOf(appPassword != null) }
                if (locked) return@QuarivoAppTheme AppLockScreen(appPassword!!) { locked = false }
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = start) {
                    composable("welcome") { WelcomeScreen(navController) }
                    composable("device_management") { DeviceManagementScreen(navController) }
                    composable("add_device") { AddDeviceScreen(navController) }
                    composable("remove_device") { RemoveDeviceScreen(navController) }
                    composable("app_password") { AppPasswordScreen(navController) }
                    composable("main") { MainPage(navController) }
                    composable("select_car") { SelectCarScreen(navController) }
                    composable("logo_selection") { LogoSelectionScreen(navController) }
                }
            }
        }
    }
}
