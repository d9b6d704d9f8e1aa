package com.quarivo.g10.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.quarivo.g10.R

// کامپوننت‌های اصلی کارت‌ها
@Composable
fun MainPageCardContent(
    paddingSmall: Dp,
    controlButtonSize: Dp,
    fontSizeSmall: TextUnit,
    context: Context,
    smsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    accentColor: Color,
    pendingRecipient: MutableState<String>,
    pendingCommand: MutableState<String>,
    warningColor: Color
) {
    // The full-size Box centres the column, which only wraps its content height, so the two rows
    // sit in the middle of the card.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // paddingSmall sets the outer padding, the gap between buttons and the gap between the
        // rows.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(paddingSmall),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With fill = false, each row takes only the height its buttons need and can shrink to
            // its weight's share, but is never stretched to fill it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false),
                horizontalArrangement = Arrangement.spacedBy(paddingSmall, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each SMS button reads pendingRecipient and pendingCommand when it is clicked,
                // not when it is composed. The lambda lets handleSmsCommand write both values back
                // together into the shared state.
                ModernControlButton(
                    icon = R.drawable.trunk,
                    text = "صندوق",
                    backgroundColor = Color(0xFF009688),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Trunk", smsPermissionLauncher,pendingRecipient.value,pendingCommand.value,
                    { r, c -> pendingRecipient.value = r; pendingCommand.value = c }) }

                ModernControlButton(
                    icon = R.drawable.mute,
                    text = "بی صدا",
                    backgroundColor = Color(0xFF607D8B),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Silent", smsPermissionLauncher,pendingRecipient.value,pendingCommand.value,
                    { r, c -> pendingRecipient.value = r; pendingCommand.value = c }) }

                ModernControlButton(
                    icon = R.drawable.arm,
                    text = "فعال",
                    backgroundColor = accentColor,
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Arm", smsPermissionLauncher,pendingRecipient.value,pendingCommand.value,
                    { r, c -> pendingRecipient.value = r; pendingCommand.value = c }) }
            }

            // This Spacer matches the spacing between buttons, so the vertical and horizontal gaps
            // stay equal.
            Spacer(modifier = Modifier.height(paddingSmall))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false),
                horizontalArrangement = Arrangement.spacedBy(paddingSmall, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The map button is the only one that sends no SMS, so it does not use the
                // permission launcher or the pending state.
                ModernControlButton(
                    icon = R.drawable.map,
                    text = "نقشه",
                    backgroundColor = Color(0xFF607D8B),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { openMapWithAutoLogin(context) }

                ModernControlButton(
                    icon = R.drawable.alarm,
                    text = "آلارم",
                    backgroundColor = warningColor,
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Alarm", smsPermissionLauncher,pendingRecipient.value,pendingCommand.value,
                    { r, c -> pendingRecipient.value = r; pendingCommand.value = c }) }

                ModernControlButton(
                    icon = R.drawable.disarm,
                    text = "غیر فعال",
                    backgroundColor = Color(0xFF795548),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Disarm", smsPermissionLauncher,pendingRecipient.value,pendingCommand.value,
                    { r, c -> pendingRecipient.value = r; pendingCommand.value = c }) }
            }
        }
    }
}
