/*
 * Draws three SMS command buttons in one centred row. Every click passes its own command string to
 * handleSmsCommand, together with the context, the permission launcher, the current pending
 * recipient and command, and setPending. The pending values and the setter both come from the
 * caller, so this composable keeps no state and only forwards what it was given.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.quarivo.g10.R

/** The main page's first command card: one row of Lock, Unlock and Report.1, sent by SMS. */
@Composable
fun MainPageCommandRow(
    paddingSmall: Dp,
    accentColor: Color,
    controlButtonSize: Dp,
    fontSizeSmall: TextUnit,
    context: Context,
    smsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    dangerColor: Color,
    infoColor: Color,
    pendingRecipient: String?,
    pendingCommand: String?,
    setPending: (String, String) -> Unit
) {
    // The full-size Box centres the row vertically inside the card, because the row itself is only
    // as tall as its buttons.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // spacedBy with CenterHorizontally keeps the gap between buttons at paddingSmall. It also
        // centres the group when the three buttons need less than the full width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(paddingSmall),
            horizontalArrangement = Arrangement.spacedBy(paddingSmall, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, fill = false) caps each button at a third of the width left after the
            // gaps. A button can shrink to that share but is never stretched to it.
            ModernControlButton(
                icon = R.drawable.lock,
                text = "قفل",
                backgroundColor = accentColor,
                size = controlButtonSize,
                fontSize = fontSizeSmall,
                modifier = Modifier.weight(1f, fill = false)
            ) { handleSmsCommand(context, "Lock", smsPermissionLauncher, pendingRecipient, pendingCommand, setPending) }

            // This button is coloured with dangerColor and sends "Unlock" through the same path as
            // the other two.
            ModernControlButton(
                icon = R.drawable.unlock,
                text = "باز کردن",
                backgroundColor = dangerColor,
                size = controlButtonSize,
                fontSize = fontSizeSmall,
                modifier = Modifier.weight(1f, fill = false)
            ) { handleSmsCommand(context, "Unlock", smsPermissionLauncher, pendingRecipient, pendingCommand, setPending) }

            // The command string "Report.1" is passed exactly as written; only the label differs
            // from it.
            ModernControlButton(
                icon = R.drawable.report,
                text = "گزارش",
                backgroundColor = infoColor,
                size = controlButtonSize,
                fontSize = fontSizeSmall,
                modifier = Modifier.weight(1f, fill = false)
            ) { handleSmsCommand(context, "Report.1", smsPermissionLauncher, pendingRecipient, pendingCommand, setPending) }
        }
    }
}
