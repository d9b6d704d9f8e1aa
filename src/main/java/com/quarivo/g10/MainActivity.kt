/*
 * Starts the app from one activity. onCreate reads the private preferences file once to choose the
 * first route and to load the app password hash, migrating a plain-text value to its hash on the
 * way. The content then shows AppLockScreen while a password is set and not yet entered. After
 * that it shows one NavHost that maps route strings to screens. Every screen gets the same
 * NavHostController and moves to the others by these route names. Only the date and time picker
 * routes carry arguments, three integers each.
 */
package com.quarivo.g10

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.quarivo.g10.ui.screens.AddDeviceScreen
import com.quarivo.g10.ui.screens.AppPasswordScreen
import com.quarivo.g10.ui.screens.hashAppPassword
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
import androidx.navigation.navArgument
import com.quarivo.g10.ui.screens.DatePickerScreen
import com.quarivo.g10.ui.screens.OfflineMapScreen
import com.quarivo.g10.ui.screens.TimePickerScreen
import com.quarivo.g10.ui.screens.CheckCreditScreen
import com.quarivo.g10.ui.screens.EraseMemoryScreen
import com.quarivo.g10.ui.screens.LockDoorsScreen
import com.quarivo.g10.ui.screens.OtherScreen
import com.quarivo.g10.ui.screens.ReportStatusScreen
import com.quarivo.g10.ui.screens.RequestPasswordScreen
import com.quarivo.g10.ui.screens.SendDataToServerScreen
import com.quarivo.g10.ui.screens.SendUssdScreen
import com.quarivo.g10.ui.screens.StoreDataInMemoryScreen
import com.quarivo.g10.ui.screens.UnlockDoorsScreen
import com.quarivo.g10.ui.screens.UsersScreen
import com.quarivo.g10.ui.screens.ChangeAdminScreen
import com.quarivo.g10.ui.screens.ChangeUserScreen
import com.quarivo.g10.ui.screens.RemoveUserScreen
import com.quarivo.g10.ui.screens.SendAlarmsToAdminScreen
import com.quarivo.g10.ui.screens.SendAlarmsToUserScreen
import com.quarivo.g10.ui.screens.MicOnScreen
import com.quarivo.g10.ui.screens.MicOffScreen
import com.quarivo.g10.ui.screens.GeofenceScreen
import com.quarivo.g10.ui.screens.GeofenceOnScreen
import com.quarivo.g10.ui.screens.GeofenceOffScreen
import com.quarivo.g10.ui.screens.SeeGeofenceRegionScreen
import com.quarivo.g10.ui.screens.DefineAdminScreen
import com.quarivo.g10.ui.screens.EnterImeiScreen
import com.quarivo.g10.ui.screens.WelcomeScreen
import com.quarivo.g10.ui.theme.QuarivoAppTheme

/**
 * Holds no fields; everything it needs is read in onCreate and captured by the content lambda.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DefineAdminScreenContent opens the same file name when it saves TEMP_GPS_NUMBER, so all
        // these keys live side by side in one preferences file.
        val prefs = getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
        // The setup flow adds a device each time it runs, so it is only for a first run.
        val start = if (prefs.getString("QUARIVO_SELECTED", null) != null) "main" else "welcome"
        // A password stored in plain text by an earlier version is replaced by its hash.
        val appPassword = prefs.getString("QUARIVO_PWA_PWD", null)?.let { stored ->
            if (stored.startsWith("pbkdf2:")) stored
            else hashAppPassword(stored).also { prefs.edit().putString("QUARIVO_PWA_PWD", it).apply() }
        }
        // Both start and appPassword are computed before setContent and captured as plain values.
        // Changing the stored password or the selected device while the activity runs does not
        // change them until onCreate runs again.
        setContent {
            QuarivoAppTheme {
                // Starts true only when a password hash was found. rememberSaveable keeps the
                // unlocked state across rotation and other recreation with saved state, so the
                // user is not asked again then. A fresh launch without saved state locks again.
                var locked by rememberSaveable { mutableStateOf(appPassword != null) }
                // Returning early from the theme lambda means no NavController or NavHost exists
                // while locked. The !! holds because locked can only start true when appPassword
                // is non-null. The callback sets locked to false, which recomposes past this line.
                if (locked) return@QuarivoAppTheme AppLockScreen(appPassword!!) { locked = false }
                val navController = rememberNavController()
                // The start destination applies when the graph is first built after unlocking:
                // main when a device was selected, welcome otherwise.
                NavHost(navController = navController, startDestination = start) {
                    // welcome is the start route only when QUARIVO_SELECTED has not been saved
                    // yet.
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
                    composable("offline_map") { OfflineMapScreen(navController) }
                    // Each path segment is declared IntType, so the three values arrive in the
                    // arguments bundle as ints. A route such as date_picker/1403/7/15 gives year
                    // 1403, month 7 and day 15, passed in that order.
                    composable("date_picker/{year}/{month}/{day}", listOf("year", "month", "day").map { navArgument(it) { type = NavType.IntType } }) {
                        val args = it.arguments!!
                        DatePickerScreen(navController, args.getInt("year"), args.getInt("month"), args.getInt("day"))
                    }
                    // The time picker uses the same scheme: time_picker/9/5/0 yields hour 9,
                    // minute 5 and second 0, in that order.
                    composable("time_picker/{hour}/{minute}/{second}", listOf("hour", "minute", "second").map { navArgument(it) { type = NavType.IntType } }) {
                        val args = it.arguments!!
                        TimePickerScreen(navController, args.getInt("hour"), args.getInt("minute"), args.getInt("second"))
                    }
                    composable("other") { OtherScreen(navController) }
                    composable("lock_doors") { LockDoorsScreen(navController) }
                    composable("unlock_doors") { UnlockDoorsScreen(navController) }
                    composable("request_password") { RequestPasswordScreen(navController) }
                    composable("send_data_to_server") { SendDataToServerScreen(navController) }
                    composable("store_data_in_memory") { StoreDataInMemoryScreen(navController) }
                    composable("erase_memory") { EraseMemoryScreen(navController) }
                    composable("report_status") { ReportStatusScreen(navController) }
                    composable("check_credit") { CheckCreditScreen(navController) }
                    composable("send_ussd") { SendUssdScreen(navController) }
                    composable("geofence") { GeofenceScreen(navController) }
                    composable("geofence_on") { GeofenceOnScreen(navController) }
                    composable("geofence_off") { GeofenceOffScreen(navController) }
                    composable("see_geofence") { SeeGeofenceRegionScreen(navController) }
                    composable("users") { UsersScreen(navController) }
                    composable("change_admin") { ChangeAdminScreen(navController) }
                    composable("change_user") { ChangeUserScreen(navController) }
                    composable("remove_user") { RemoveUserScreen(navController) }
                    composable("alarms_to_admin") { SendAlarmsToAdminScreen(navController) }
                    composable("alarms_to_user") { SendAlarmsToUserScreen(navController) }
                    composable("mic_on") { MicOnScreen(navController) }
                    composable("mic_off") { MicOffScreen(navController) }
                    // define_admin is followed by enter_imei. DefineAdminScreenContent navigates
                    // there and pops define_admin inclusively, so going back from enter_imei skips
                    // the admin screen.
                    composable("define_admin") { DefineAdminScreen(navController) }
                    composable("enter_imei") { EnterImeiScreen(navController) }
                }
            }
        }
    }
}
