package com.quarivo.g10

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.quarivo.g10.ui.screens.DatePickerScreen
import com.quarivo.g10.ui.screens.OfflineMapScreen
import com.quarivo.g10.ui.screens.TimePickerScreen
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
                    composable("offline_map") { OfflineMapScreen(navController) }
                    composable("date_picker/{year}/{month}/{day}", listOf("year", "month", "day").map { navArgument(it) { type = NavType.IntType } }) {
                        val a = it.arguments!!
                        DatePickerScreen(navController, a.getInt("year"), a.getInt("month"), a.getInt("day"))
                    }
                    composable("time_picker/{hour}/{minute}/{second}", listOf("hour", "minute", "second").map { navArgument(it) { type = NavType.IntType } }) {
                        val a = it.arguments!!
                        TimePickerScreen(navController, a.getInt("hour"), a.getInt("minute"), a.getInt("second"))
                    }
                    composable("main") { MainPage(navController) }
                    composable("select_car") { SelectCarScreen(navController) }
                    composable("logo_selection") { LogoSelectionScreen(navController) }
                }
            }
        }
    }
}
