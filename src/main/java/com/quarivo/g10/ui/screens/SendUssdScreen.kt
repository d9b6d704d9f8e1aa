package com.quarivo.g10.ui.screens

import android.Manifest
import android.content.Context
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.g10.vazirmatnRegular as Vazirmatn
import com.quarivo.g10.vazirmatnMedium as VazirmatnMedium
import com.quarivo.g10.model.Device
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.util.Validators
import java.util.regex.Pattern

@Composable
fun SendUssdScreen(navController: NavHostController) {
    val ctx = LocalContext.current

    var ussdInput by remember { mutableStateOf("") }

    val isDark = isSystemInDarkTheme()
    val primaryGradient = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    }
    val backgroundBrush = if (isDark) {
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    }
    val cardBackgroundColor = if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val accentColor = Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // Pending sms args
    var pendingRecipient by remember { mutableStateOf<String?>(null) }
    var pendingMessage by remember { mutableStateOf<String?>(null) }

    val smsPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted && pendingRecipient != null && pendingMessage != null) {
            sendSms(ctx, pendingRecipient!!, pendingMessage!!)
            pendingRecipient = null
            pendingMessage = null
        } else if (!isGranted) {
            Toast.makeText(ctx, "اجازه ارسال پیامک داده نشد.", Toast.LENGTH_LONG).show()
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(backgroundBrush), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // header (not scrolled) - stays at top
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Box(modifier = Modifier.fillMaxWidth().height(64.dp).background(primaryGradient)) {
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.align(Alignment.CenterStart).padding(start = 16.dp)) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null, tint = Color.White)
                }
                Box(modifier = Modifier.align(Alignment.Center).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("شبکه اجتماعی نمونه", color = Color.White, fontFamily = Vazirmatn, fontSize = 14.sp)
                            Text("سری 10", color = Color.Yellow, fontFamily = Vazirmatn, fontSize = 16.sp)
                        }
                    }
                }
            }
        }

        // Main content
        Box(modifier = Modifier.fillMaxSize().padding(12.dp), contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Helper card -> WEIGHT 0.64 - takes up most of the space
                Card(modifier = Modifier.fillMaxWidth().weight(0.64f), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.Transparent), elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)) {
                    Box(modifier = Modifier.fillMaxSize().background(helperCardColor).clip(RoundedCornerShape(16.dp)).padding(16.dp), contentAlignment = Alignment.TopStart) {
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Column(modifier = Modifier.fillMaxSize()) {
                                Text("راهنما: برای دریافت اطلاعات با دستور USSD در ربات شبکه اجتماعی نمونه، ابتدا به منوی ربات مراجعه کنید و یک دسته دلخواه را انتخاب کنید. سپس کد دستوری مربوط به آن دسته را وارد کنید و دکمه «ارسال دستور» را فشار دهید.",
                                    color = textColor, fontFamily = Vazirmatn, fontSize = 14.sp, fontWeight = FontWeight.Normal,
                                    modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
                            }
                        }
                    }
                }
                // Spacer with weight 0.03
                Spacer(Modifier.weight(0.03f))

                // Table section with input and button - takes remaining space
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Inside this section, the input box, the button and the trailing spacer each
                    // have weight 1. Each gets a third of the section's height, after the 12.dp
                    // gaps.
                    Column(modifier = Modifier.fillMaxWidth().weight(0.3f), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            // LTR input
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                Row(modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                    // A fixed 200.dp width keeps the field narrow, and the Row's
                                    // wrapContentWidth centers it horizontally.
                                    Box(modifier = Modifier.width(200.dp)) {
                                        Card(modifier = Modifier.wrapContentHeight().padding(8.dp), elevation = CardDefaults.cardElevation(defaultElevation = 12.dp), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = surfaceColor)) {
                                            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                                OutlinedTextField(value = ussdInput, onValueChange = { ussdInput = it }, label = { Text("کد دستوری (*121#)", color = secondaryTextColor, fontFamily = Vazirmatn, fontSize = 14.sp) }, placeholder = { Text("*121#", fontFamily = Vazirmatn, fontSize = 14.sp) }, singleLine = true, modifier = Modifier.align(Alignment.Start), enabled = true, textStyle = TextStyle(color = textColor, fontFamily = Vazirmatn))
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Action button -> WEIGHT 1
                        SendUssdActionButton(text = "ارسال دستور", onClick = {
                            sendUssdCommand(ctx, ussdInput, smsPermissionLauncher, pendingRecipient, pendingMessage) { recipient, message ->
                                pendingRecipient = recipient
                                pendingMessage = message
                            }
                        }, modifier = Modifier.weight(1f), isDark = isDark, accentColor = accentColor)
                        // Extra spacer to fill remaining vertical space
                        Spacer(Modifier.weight(1f))
                    }
                }
                // Spacer with weight 0.03
                Spacer(Modifier.weight(0.03f))
            }
        }
    }
}

@Composable
fun SendUssdActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, isDark: Boolean, accentColor: Color) {
    // The caller's modifier comes first, so the weight it carries applies before fillMaxWidth,
    // shadow and clip.
    Card(modifier = modifier.fillMaxWidth().shadow(6.dp, RoundedCornerShape(12.dp)).clip(RoundedCornerShape(12.dp)), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = accentColor), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)) {
        // The clickable Box fills the card, so the whole button surface responds to taps, not just
        // the text.
        Box(modifier = Modifier.fillMaxSize().clickable(onClick = onClick), contentAlignment = Alignment.Center) {
            Text(text = text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = VazirmatnMedium, textAlign = TextAlign.Center, maxLines = 1)
        }
    }
}

private fun sendUssdCommand(
    ctx: Context,
    ussdInput: String,
    smsPermissionLauncher: ActivityResultLauncher<String>,
    pendingRecipient: String?,
    pendingMessage: String?,
    setPending: (String, String) -> Unit
) {
    // Normalize before validating, so a code typed with Persian digits passes the ASCII-only
    // pattern and is sent as ASCII digits.
    val ussd = Validators.convertPersianToEnglish(ussdInput)
    if (!validateUssd(ussd)) {
        Toast.makeText(ctx, "لطفا یک کد دستوری (USSD) معتبر وارد کنید.", Toast.LENGTH_LONG).show()
        return
    }

    // The body sent is "Ussd" followed by the normalized code, with no separator. For example,
    // "*121#" becomes "Ussd*121#". The longest valid code gives a 20-character body.
    val commandBody = "Ussd$ussd"
    val mobileNumber = getSelectedMobile(ctx)
    if (mobileNumber == null) {
        Toast.makeText(ctx, "شماره دستگاه یافت نشد.", Toast.LENGTH_LONG).show()
        return
    }

    // Permission is checked on every tap. When already granted, the SMS goes out immediately and
    // the pending state is left untouched.
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
        sendSms(ctx, mobileNumber, commandBody)
    } else {
        // Set pending values and request permission
        setPending(mobileNumber, commandBody)
        smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
    }
}

private fun validateUssd(ussd: String): Boolean {
    // Only digits, '*' and '#', 1 to 16 characters. Empty input, spaces and '+' are rejected.
    val p = Pattern.compile("^[0-9#*]{1,16}$")
    return p.matcher(ussd).matches()
}

private fun getSelectedMobile(ctx: Context): String? {
    val prefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // Every failure path returns null: no selected IMEI, no stored list, unparsable JSON, or no
    // device whose imei matches the selection.
    val selectedImei = prefs.getString("QUARIVO_SELECTED", null) ?: return null
    val listJson = prefs.getString("QUARIVO_LIST", null) ?: return null
    // The anonymous TypeToken subclass keeps the List<Device> element type at runtime, so Gson
    // builds Device objects rather than generic maps.
    val type = object : TypeToken<List<Device>>() {}.type
    val list: List<Device> = try {
        Gson().fromJson(listJson, type)
    } catch (e: Exception) {
        return null
    }
    return list.firstOrNull { it.imei == selectedImei }?.sim_card
}

private fun sendSms(ctx: Context, recipient: String, message: String) {
    try {
        // The default SmsManager sends from the default SMS subscription.
        val smsManager = SmsManager.getDefault()
        // Both sent and delivery intents are null, so the success toast only means the call
        // returned without throwing. It does not mean the message was sent or delivered.
        smsManager.sendTextMessage(recipient, null, message, null, null)
        Toast.makeText(ctx, "دستور ارسال شد", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any exception from SmsManager is shown to the user instead of crashing the screen.
        Toast.makeText(ctx, "خطا در ارسال پیامک: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

@Preview(name = "SendUssd Screen - Normal")
@Composable
fun SendUssdScreenPreview() {
    QuarivoAppTheme {
        // The preview builds a standalone NavHostController with no graph, so the back button has
        // nothing to pop.
        SendUssdScreen(navController = NavHostController(LocalContext.current))
    }
}

@Preview(name = "SendUssd Screen - Small", device = "id:Nexus 4")
@Composable
fun SendUssdScreenSmallPreview() {
    QuarivoAppTheme {
        SendUssdScreen(navController = NavHostController(LocalContext.current))
    }
}
