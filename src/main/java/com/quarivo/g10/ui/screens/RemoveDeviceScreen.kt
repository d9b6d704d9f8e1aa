package com.quarivo.g10.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device
import com.quarivo.g10.vazirmatnBold
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * Lists the stored devices. Tapping one removes it from QUARIVO_LIST, clears QUARIVO_SELECTED when
 * it was the selected one, and goes back.
 */
@Composable
fun RemoveDeviceScreen(navController: NavHostController) {
    val prefs = LocalContext.current.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val devices: MutableList<Device> = remember {
        val type = object : TypeToken<MutableList<Device>>() {}.type
        prefs.getString("QUARIVO_LIST", null)?.let { Gson().fromJson<MutableList<Device>>(it, type) } ?: mutableListOf()
    }

    val isDark = isSystemInDarkTheme()
    val primaryGradient = if (isDark) Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    val backgroundColor = if (isDark) Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val textColor = if (isDark) Color.White else Color(0xFF424242)

    Column(modifier = Modifier.fillMaxSize().background(backgroundColor)) {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(modifier = Modifier.fillMaxWidth().height(64.dp).background(primaryGradient)) {
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
                ) {
                    Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "بازگشت", tint = Color.White)
                }
                Text(
                    text = "حذف دستگاه از لیست",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium
                )
            }
        }

        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(devices) { device ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            devices.remove(device)
                            val editor = prefs.edit().putString("QUARIVO_LIST", Gson().toJson(devices))
                            if (prefs.getString("QUARIVO_SELECTED", null) == device.imei) editor.remove("QUARIVO_SELECTED")
                            editor.apply()
                            navController.popBackStack()
                        },
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = cardColor),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(device.name, color = textColor, fontSize = 16.sp, fontFamily = vazirmatnBold)
                            // The number reads left to right, kept on the right edge under the name.
                            Text(
                                device.sim_card,
                                modifier = Modifier.fillMaxWidth(),
                                color = textColor,
                                fontSize = 14.sp,
                                fontFamily = vazirmatnRegular,
                                textAlign = TextAlign.Right,
                                style = TextStyle(textDirection = TextDirection.Ltr)
                            )
                        }
                    }
                }
            }
        }
    }
}
