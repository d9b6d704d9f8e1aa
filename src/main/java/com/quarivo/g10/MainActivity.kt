package com.quarivo.g10

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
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
        setContent {
            QuarivoAppTheme {
                val navController = rememberNavController()
                NavHost(navController = navController, startDestination = start) {
                    composable("welcome") { WelcomeScreen(navController) }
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
                    composable("main") { MainPage(navController) }
                    composable("select_car") { SelectCarScreen(navController) }
                    composable("logo_selection") { LogoSelectionScreen(navController) }
                }
            }
        }
    }
}
