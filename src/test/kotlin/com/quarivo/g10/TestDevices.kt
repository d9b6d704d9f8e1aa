package com.quarivo.g10

import android.Manifest
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.quarivo.g10.model.Device
import org.robolectric.Shadows.shadowOf

/** Test helper: stores the devices as the app does (Gson list in "quarivo_prefs") and selects one. */
fun storeDevices(vararg devices: Device, selected: String? = devices.firstOrNull()?.imei) {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    app.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE).edit()
        .putString("QUARIVO_LIST", Gson().toJson(devices.toList()))
        .apply { if (selected != null) putString("QUARIVO_SELECTED", selected) }
        .commit()
}

/** Test helper: grants SEND_SMS to the app. */
fun grantSms() {
    shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        .grantPermissions(Manifest.permission.SEND_SMS)
}

val car = Device("Car1", "+989121111111", "111111111111111", "123456")
