/*
 * Shows the centred placeholder text inside the number field in the caller's secondary colour, at
 * the same 14 sp size as the field's input text so that the hint and the typed number line up.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.quarivo.g10.vazirmatnRegular

/**
 * متن جایگزین داخل فیلد شماره
 */
@Composable
internal fun ChangeUserScreenNumberLabel(secondaryTextColor: Color) {
            Text(
                text = "شماره کاربر",
                modifier = Modifier.fillMaxWidth(),
                color = secondaryTextColor,
                fontSize = 14.sp,
                fontFamily = vazirmatnRegular,
                textAlign = TextAlign.Center
            )
    }
