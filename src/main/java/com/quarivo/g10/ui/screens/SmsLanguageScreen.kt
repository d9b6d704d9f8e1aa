/*
 * Renders a screen that switches a paired device's SMS language by texting it a plain command
 * word, "Persian" or "English", to the SIM number stored for the currently selected device. A
 * button click goes through sendSmsCommandWithPermission, which looks up the number with
 * getSelectedMobile from shared preferences. If SEND_SMS is already granted it sends right away
 * via sendSms; otherwise it stashes the recipient and command in composable state and asks for the
 * permission. The permission callback reads that stash, sends and clears it, so the stash must be
 * set before the request is launched. Every outcome is reported with a Toast.
 */
package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.telephony.SmsManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium
import android.content.Context

/**
 * Colors are chosen from the system dark setting rather than from the theme, so the screen follows
 * the device mode even inside QuarivoAppTheme.
 */
@Composable
fun SmsLanguageScreen(navController: NavHostController) {
    val ctx = LocalContext.current
    val isSystemDark = isSystemInDarkTheme()

    val primaryGradient = if (isSystemDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }
    val backgroundBrush = if (isSystemDark) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    val contentActiveColor = Color(if (isSystemDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isSystemDark) Color(0xFF37474F) else Color(0xFFD4E9FB)
    val textColor = if (isSystemDark) Color.White else Color(0xFF424242)

    // Holds the number and command waiting on the permission dialog; plain remember does not
    // survive activity recreation, so after one a grant finds both null and sends nothing, with no
    // message.
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    // On grant with both values stashed it sends and then clears them; on denial it shows a long
    // toast and leaves the stash, which the next button click overwrites anyway.
    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted && pendingRecipient != null && pendingMessage != null) {
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!isGranted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Forces left-to-right for the header so the back arrow sits at the left edge whatever the
        // locale, while the title stays centered.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "بازگشت",
                        tint = Color.White
                    )
                }
                Text(
                    text = "زبان پیامک ها",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // The vertical weights 0.64, 0.03, 0.30 and 0.03 add up to 1.0, so the help card takes
        // about two thirds of the height under the header and the button block a little under a
        // third, with thin gaps around the buttons.
        Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                    ) {
                        // Only the help text runs right-to-left; smsLanguageTextContent returns a
                        // composable lambda, which is invoked at once with the chosen text color.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            smsLanguageTextContent(textColor)()
                        }
                    }
                }

                Spacer(Modifier.weight(0.03f))

                // پیاده‌سازی کنترل مستقیم جهت‌دهی برای قرارگیری دکمه‌ها
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // One weight-1 spacer and two weight-1 buttons split what is left after two
                    // 12dp gaps; a 240dp column gives (240 - 24) / 3 = 72dp each, which pushes the
                    // buttons into its lower two thirds.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.30f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(Modifier.weight(1f))

                        // The trailing lambda is the setPending callback; it writes both state
                        // variables so the permission callback can find them after the dialog
                        // closes.
                        SmsLanguageActionButton(
                            text = "«تنظیم زبان به فارسی»",
                            onClick = {
                                sendSmsCommandWithPermission(
                                    ctx, "Persian", smsPermissionLauncher, pendingRecipient, pendingMessage
                                ) { r, m ->
                                    pendingRecipient = r; pendingMessage = m
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isSystemDark,
                            accentColor = contentActiveColor
                        )
                        SmsLanguageActionButton(
                            text = "«تنظیم زبان به انگلیسی»",
                            onClick = {
                                sendSmsCommandWithPermission(
                                    ctx, "English", smsPermissionLauncher, pendingRecipient, pendingMessage
                                ) { r, m ->
                                    pendingRecipient = r; pendingMessage = m
                                }
                            },
                            modifier = Modifier.weight(1f),
                            isDark = isSystemDark,
                            accentColor = contentActiveColor
                        )
                    }
                }

                Spacer(Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Draws a full-width button as a Card filled with the accent color and a white label kept to one
 * line.
 */
@Composable
fun SmsLanguageActionButton(
    text: String, onClick: () -> Unit, modifier: Modifier = Modifier,
    isDark: Boolean, accentColor: Color
) {
    val buttonShape = RoundedCornerShape(12.dp)

    // The shadow is drawn with clip = false before the clip so it shows outside the rounded shape,
    // and the Card's own elevation is zero so only one shadow appears.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = buttonShape, clip = false)
            .clip(buttonShape),
        shape = buttonShape,
        colors = CardDefaults.cardColors(containerColor = accentColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The click handler sits inside the clipped Card, so the ripple follows the rounded
        // corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium, textAlign = TextAlign.Center, maxLines = 1
            )
        }
    }
}

private fun sendSmsCommandWithPermission(
    ctx: Context,
    command: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // With no number found it returns after a toast, so nothing is stashed and no permission is
    // requested.
    val recipient = getSelectedMobile(ctx)
    if (recipient == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // Checked on every click, because the permission can be revoked in system settings between
    // clicks.
    val permissionGranted = ContextCompat.checkSelfPermission(
        ctx,
        Manifest.permission.SEND_SMS
    ) == PackageManager.PERMISSION_GRANTED

    if (permissionGranted) {
        sendSms(ctx, recipient, command)
    } else {
        // Must run before launch, since the launcher callback reads the stash to know what to
        // send.
        setPending(recipient, command)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

/**
 * QUARIVO_SELECTED holds an IMEI and QUARIVO_LIST a JSON array of Device; the result is null when
 * either key is missing, the JSON fails to parse, or no device matches. With duplicate IMEIs, find
 * returns the first match.
 */
private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    val selected = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the generic List<Device> type, which Gson needs at
    // runtime because type arguments are erased.
    val type = object : TypeToken<List<Device>>() {}.type
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }
    return list.find { it.imei == selected }?.sim_card
}

/**
 * Sends a single-part message with no sent or delivery intents, so the success toast only means
 * the text was handed to the system, not that it was delivered. Any exception is caught, and its
 * message is shown in a long toast.
 */
private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        val smsManager = SmsManager.getDefault()
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}



/**
 * Renders at a 411dp by 891dp phone size with a NavController that has no graph, so only the
 * layout is meaningful here.
 */
@Preview(showBackground = true, name = "Regular Phone", device = "spec:width=411dp,height=891dp,dpi=420")
@Composable
fun SmsLanguageScreenPreview() {
    QuarivoAppTheme {
        SmsLanguageScreen(navController = rememberNavController())
    }
}

/**
 * Uses a 360dp by 640dp screen to check the weighted layout and the single-line button labels at a
 * small size.
 */
@Preview(showBackground = true, name = "Small Screen", device = "spec:width=360dp,height=640dp,dpi=320")
@Composable
fun SmsLanguageScreenSmallPreview() {
    QuarivoAppTheme {
        SmsLanguageScreen(navController = rememberNavController())
    }
}
