/*
 * Renders a full-width, single-line, centered text field for a device name, bound to a
 * MutableState<String> that the caller creates and passes in, so the caller reads what is typed
 * from that same state. The constructor fixes the colors. invoke() rebuilds the text style and
 * field colors on each recomposition and stores every edit unfiltered.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * deviceNameState is owned by the caller and is only read and written here. isDark only picks the
 * cursor color.
 */
internal class EnterImeiScreenDeviceNameField(private val textColor: Color, private val isDark: Boolean, private val surfaceColor: Color, private val secondaryTextColor: Color, private val deviceNameState: MutableState<String>) {
  /**
   * Built once per instance and reused on every recomposition. It uses the secondary color and
   * regular weight, so it stands apart from the medium-weight input text.
   */
  private val deviceNamePlaceholder: @Composable () -> Unit = {
    Text(
        text = "نام دستگاه ردیاب",
        modifier = Modifier.fillMaxWidth(),
        color = secondaryTextColor,
        fontSize = 14.sp,
        fontFamily = vazirmatnRegular,
        textAlign = TextAlign.Center,
    )
  }

  /**
   * Declared as operator invoke so a caller can render the field by calling the instance like a
   * function.
   */
  @Composable
  operator fun invoke() {
          // Reading through the delegate subscribes this composable to the state, and assigning to
          // it writes back into the caller's state object.
          var deviceName by deviceNameState
    // A plain text keyboard: unlike the IMEI and password fields, any characters and any length
    // are accepted.
    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
    // Copying the ambient style keeps the other theme attributes and overrides only color, size,
    // font and alignment.
    val textStyle = LocalTextStyle.current.copy(
        color = textColor,
        fontSize = 14.sp,
        fontFamily = vazirmatnMedium,
        textAlign = TextAlign.Center
    )
    // Whatever onValueChange stores is what the field shows on the next recomposition.
    OutlinedTextField(
        value = deviceName,
        onValueChange = { deviceName = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = deviceNamePlaceholder,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        textStyle = textStyle,
        shape = MaterialTheme.shapes.small,
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = surfaceColor,
            unfocusedContainerColor = surfaceColor,
            cursorColor = if (isDark) Color.White else Color.Black,
            focusedLabelColor = secondaryTextColor,
            unfocusedLabelColor = secondaryTextColor
        )
    )
  }
}
