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
import com.quarivo.g10.ui.screens.SettingsScreen
import com.quarivo.g10.ui.screens.SmsLanguageScreen
import com.quarivo.g10.ui.screens.SpeedWarningScreen
import com.quarivo.g10.ui.screens.CallAlertScreen
import com.quarivo.g10.ui.screens.TimezoneScreen
import com.quarivo.g10.ui.screens.ApnScreen
import com.quarivo.g10.ui.screens.RebootScreen
import com.quarivo.g10.ui.screens.OptionsScreen
import com.quarivo.g10.ui.screens.AutoLockBrakeScreen
import com.quarivo.g10.ui.screens.AutoUnlockScreen
import com.quarivo.g10.ui.screens.AutoTurnSignalScreen
import com.quarivo.g10.ui.screens.ArmReminderScreen
import com.quarivo.g10.ui.screens.AutoLockInSpeedScreen
import com.quarivo.g10.ui.screens.TrackerResetScreen
import com.quarivo.g10.ui.screens.AlarmResetScreen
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
                    composable("settings") { SettingsScreen(navController) }
                    composable("sms_language") { SmsLanguageScreen(navController) }
                    composable("speed_warning") { SpeedWarningScreen(navController) }
                    composable("call_alert") { CallAlertScreen(navController) }
                    composable("timezone") { TimezoneScreen(navController) }
                    composable("apn") { ApnScreen(navController) }
                    composable("reboot") { RebootScreen(navController) }
                    composable("options") { OptionsScreen(navController) }
                    composable("auto_lock_brake") { AutoLockBrakeScreen(navController) }
                    composable("auto_unlock") { AutoUnlockScreen(navController) }
                    composable("auto_turn_signal") { AutoTurnSignalScreen(navController) }
                    composable("arm_reminder") { ArmReminderScreen(navController) }
                    composable("auto_lock_in_speed") { AutoLockInSpeedScreen(navController) }
                    composable("tracker_reset") { TrackerResetScreen(navController) }
                    composable("alarm_reset") { AlarmResetScreen(navController) }
                }
            }
        }
    }
}
