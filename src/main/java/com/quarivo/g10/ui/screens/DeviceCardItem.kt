/*
 * Renders one tappable card for a device in a list and records a tap as the selected car. The card
 * highlights itself when the device's imei equals selectedImei, and shows the device's name and an
 * online or offline status. A tap first saves the device's imei to the given SharedPreferences
 * through CarSelection, then pops the navigation back stack. getModelDisplayName supplies the
 * title text.
 */
package com.quarivo.g10.ui.screens

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quarivo.g10.R
import com.quarivo.g10.model.Device

/**
 * Receives the whole list plus an index rather than one device, so index must lie within items'
 * bounds or items[index] throws IndexOutOfBoundsException.
 */
@Composable
fun DeviceCardItem(
    items: List<Device>,
    selectedImei: String?,
    prefs: SharedPreferences,
    navController: NavHostController,
    isDark: Boolean,
    cardBackgroundColor: Color,
    textColor: Color,
    index: Int
) {
    val device = items[index]
    // Kotlin's == is null-safe, so a null selectedImei leaves the card unhighlighted for any
    // device whose imei is not null.
    val isCurrentCar = device.imei == selectedImei
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(16.dp),
                clip = false
            )
            .clickable {
                // The save comes before the pop because apply() updates the in-memory preferences
                // at once, so a screen that reads them after returning sees the new imei.
                CarSelection.setSelectedCar(prefs, device)
                navController.popBackStack()
            },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            // The currently selected car gets a highlighted background
            containerColor = if (isCurrentCar) {
                // The highlight colour depends only on the isDark argument, not on the system
                // theme.
                if (isDark) Color(0xFFC5851E) else Color(0xFFFFF9C4)
            } else {
                cardBackgroundColor
            }
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp
        ),
        content = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Color.Unspecified turns off tinting, so the icon is drawn in its own fill rather
                // than the content colour.
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = stringResource(R.string.settings),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    tint = Color.Unspecified
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text(
                        text = getModelDisplayName(device),
                        fontWeight = FontWeight.SemiBold,
                        color = textColor
                    )
                    // spacedBy(2.dp) also puts a gap on each side of this spacer, so the name and
                    // the status row end up 2 + 8 + 2 = 12dp apart.
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        val onlineColor = if (device.online) {
                            // Unlike the card background, the dot checks isDark or the system
                            // theme, so with isDark false in system dark mode the dot takes the
                            // first green while the card keeps its light colours.
                            if (isDark || isSystemInDarkTheme()) {
                                Color(0xFF6AF08C)
                            } else {
                                Color(0xFF009E33)
                            }
                        } else {
                            Color.Gray
                        }
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(onlineColor)
                                .align(Alignment.CenterVertically)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // The status label uses the caller's text colour at 60% alpha.
                        Text(
                            fontSize = 12.sp,
                            text = stringResource(id = if (device.online) R.string.online else R.string.offline),
                            color = textColor.copy(alpha = 0.6f),
                            modifier = Modifier.align(Alignment.CenterVertically)
                        )
                    }
                }
            }
        },
    )
}

/** Selecting a car stores its imei under QUARIVO_SELECTED, which the main page reads. */
object CarSelection {
    /**
     * Writes the imei under a fixed key, replacing any earlier selection, and apply() reports no
     * write failure to the caller.
     */
    fun setSelectedCar(prefs: SharedPreferences, device: Device) {
        prefs.edit().putString("QUARIVO_SELECTED", device.imei).apply()
    }
}

/**
 * Returns the device's name unchanged.
 */
fun getModelDisplayName(device: Device): String = device.name
