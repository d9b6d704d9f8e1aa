/*
 * Reads the device list from shared preferences on every composition and decodes it with Gson. It
 * then shows one card per device. The click handler builds the new list from the same decoded
 * snapshot, writes it back, and leaves the screen, so nothing is held in Compose state.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device

/**
 * Lists the stored devices. Tapping one removes it from QUARIVO_LIST, clears QUARIVO_SELECTED when
 * it was the selected one, and goes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RemoveDeviceScreen(navController: NavHostController) {
    val prefs = LocalContext.current.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // The anonymous TypeToken subclass keeps the List<Device> element type, so Gson builds Device
    // objects instead of generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    // A missing QUARIVO_LIST key skips decoding and gives an empty list, which shows no cards.
    val devices: List<Device> = prefs.getString("QUARIVO_LIST", null)?.let { Gson().fromJson(it, type) } ?: emptyList()

    // The column puts the top bar above the list, and the list takes the remaining height.
    Column(modifier = Modifier.fillMaxSize()) {
        CenterAlignedTopAppBar(
            title = { Text("حذف دستگاه از لیست") },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    // The back arrow only pops the stack and writes nothing to preferences.
                    Icon(Icons.Default.ArrowBack, contentDescription = "رجوع")
                }
            }
        )
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each card captures its own device, so the click handler knows which entry to drop.
            items(devices) { device ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // minus removes only the first element equal to device; for example, [A,
                        // B, A] minus A gives [B, A].
                        val editor = prefs.edit().putString("QUARIVO_LIST", Gson().toJson(devices - device))
                        // The selection is cleared through the same editor, so the new list and
                        // the removed key are saved by one apply.
                        if (prefs.getString("QUARIVO_SELECTED", null) == device.imei) editor.remove("QUARIVO_SELECTED")
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the screen shown after the pop already reads the new
                        // list.
                        editor.apply()
                        // The pop runs right after the write, so the screen closes after a single
                        // removal.
                        navController.popBackStack()
                    }
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(device.name)
                        Text(device.sim_card)
                    }
                }
            }
        }
    }
}
