/*
 * Reads the stored device list and the selected IMEI from shared preferences on each composition
 * and shows them in a list. Each row is drawn by DeviceCardItem, which receives the whole list,
 * its index, the selected IMEI, the preferences, the navController, the dark-theme flag and the
 * surface colours. No Compose state is kept, so the list changes only when this screen composes
 * again.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device

/** Lists the stored devices (QUARIVO_LIST); tapping one selects it and goes back. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectCarScreen(navController: NavHostController) {
    val prefs = LocalContext.current.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // The TypeToken carries the generic List<Device> type, so Gson builds Device elements instead
    // of maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // A missing QUARIVO_LIST key gives an empty list, and then no rows are shown.
    val devices: List<Device> = prefs.getString("QUARIVO_LIST", null)?.let { Gson().fromJson(it, type) } ?: emptyList()
    // This is null when the key is absent, and it is passed to every row unchanged.
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null)

    Column(modifier = Modifier.fillMaxSize()) {
        CenterAlignedTopAppBar(
            title = { Text("انتخاب خودرو") },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "رجوع")
                }
            }
        )
        // 16.dp of content padding and 12.dp between items match the spacing on the remove-device
        // screen.
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are created by count rather than from the list, so each row gets the full list
            // plus its position, not just one device.
            items(devices.size) { index ->
                DeviceCardItem(
                    devices, selectedImei, prefs, navController, isSystemInDarkTheme(),
                    MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.onSurface, index
                )
            }
        }
    }
}
