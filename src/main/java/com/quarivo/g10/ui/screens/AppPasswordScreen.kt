/*
 * Shows a screen with Persian help text about an app password, a field to type a new one, and
 * buttons to save or remove it. The screen picks its colors from the device dark-mode setting and
 * splits its height among a help card and an input area by weight. The first button passes the
 * typed text to setPassword, which stores a salted PBKDF2 string from hashAppPassword under one
 * SharedPreferences key. The second button calls disablePassword, which deletes that key.
 * appPasswordMatches later checks an entry against the stored string by reusing the salt kept
 * inside it.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import android.util.Base64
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * The typed password is held in remembered state, so it lasts across recompositions but not when
 * the screen leaves the composition. The context captured below is used by the button callbacks to
 * reach SharedPreferences and show toasts.
 */
@Composable
fun AppPasswordScreen(navController: NavHostController) {
    // State for password input
    var password by remember { mutableStateOf(TextFieldValue("")) }

    // Determine if system is in dark mode so we can pick colors accordingly.
    val context = LocalContext.current
    // This reads the device setting, not QuarivoAppTheme, so every color below follows the system
    // mode even when the app theme differs.
    val systemDark = isSystemInDarkTheme()

    // ---------- SELECT COLORS ----------
    val primaryGradient = if (systemDark)
        // The top bar's gradient: darker blues in dark mode, lighter blues otherwise.
        Brush.verticalGradient(listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)))
    else
        Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))

    // The full-screen backdrop gradient behind the whole screen.
    val backgroundGradient = if (systemDark)
        Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
    else
        Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))

    // The next six colors style the cards and text below, each with a dark and a light value.
    val cardColor = if (systemDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor = if (systemDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val onSurface = if (systemDark) Color.White else Color(0xFF424242)
    val onSurfaceVariant = if (systemDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    // Both branches are Long literals, so the if yields a Long and the Color(Long) constructor
    // applies to either one.
    val accent = Color(if (systemDark) 0xFF4CAF50 else 0xFF388E3C)
    val helperCardColor = if (systemDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    // The top bar has a fixed height. The content Box below fills whatever height remains in this
    // column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundGradient),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top bar with back button and title (LTR override)
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Under the LTR override, CenterStart always puts the back button on the left, even
            // when the surrounding layout is right-to-left.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(primaryGradient)
            ) {
                // Pops this screen off the nav stack. In the previews the controller has nothing
                // to pop.
                IconButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                ) {
                    // White tint so the arrow stays visible on either blue gradient.
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White
                    )
                }

                // Centered across the full bar width, independent of the button's position.
                Text(
                    text = "رمز اپلیکیشن",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = vazirmatnMedium,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Main content area
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(12.dp)
        ) {
            // Use a Column with weights so rows take proportions
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Helper card with 16dp corners and elevation 8.dp
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.Transparent
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                ) {
                    // The card's container is transparent, so this Box's color becomes the card
                    // face. The card gets 0.64 of the content height. For 552dp of content height,
                    // that is about 353dp, then 16.56dp of spacer, 165.6dp for the input area, and
                    // 16.56dp of bottom spacer. The weights sum to 1.0.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // RTL here makes TextAlign.Start align the Persian paragraphs to the right
                        // edge.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            // The help text is one concatenated string. Its \n and \n\n breaks
                            // separate the bullet sections. With fillMaxSize, text longer than the
                            // card's weighted height is cut off rather than scrolled.
                            Text(
                                text = "• رمز اپلیکیشن (App Password) چیست؟\n" +
                                        "  رمز اپلیکیشن یک قفل اضافی برای ورود به برنامه است که پس از تعیین رمز، هر بار هنگام باز کردن برنامه احراز هویت شما را بررسی می‌کند. این قابلیت دسترسی به اطلاعات حساس مانند رکوردهای پایش و آمار مصرف را محافظت می‌کند.\n\n" +
                                        "• چه زمانی داشتن رمز ضروری است؟\n" +
                                        "  اگر دستگاه شما در معرض دسترسی دیگران قرار دارد یا نمی‌خواهید اطلاعات پایش قابل مشاهده باشند، حتماً رمز تنظیم کنید. همچنین برای افزایش امنیت عمومی صفحه نمایش چنانکه در گوگل پلی آمده توصیه نصب نرم‌افزار بدون رمز نمی شود و بسیاری از کاربران آنرا به دلیل نصب تداخلی با سایر نرم افزارها ونداشتن امنیت/رمز گذاری دانسته اند این برنامه علاوه بر سرعت ریسپانس خود هیچ اطلاعاتی از کاربر دریافت نمی کند بنابراین عدم فعالسازی رمز فقط یک گزینه امنیتی برای استفاده همراه سایر برنامه ها یا تنظیمات گوشی می باشد.\n\n" +
                                        "• راهنمای استفاده صحیح و نکات:\n" +
                                        "  1. یک رمز ۸ تا ۱۸ کاراکتری انتخاب کنید (ترکیبی از حروف و اعداد ترجیح داده می‌شود).\n" +
                                        "  2. پس از تنظیم، از کاربران مهمان یا مشترک گوشی بخواهید که برنامه را می‌بندند. \n" +
                                        "  3. در صورت فراموش کردن رمز، از طریق تنظیمات دستگاه (App info → Storage) می‌توانید داده‌های برنامه را پاک(Clear data) کنید تا رمز ریست شود، اما توجه داشته باشید این عمل اطلاعات ذخیره شده در فضای اختصاصی برنامه مانند رکوردها و کش و کبکی پایش را پاک خواهد کرد.",
                                fontFamily = vazirmatnMedium,
                                color = onSurface,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Start,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }

                // Small spacer between rows
                Spacer(modifier = Modifier.weight(0.03f))

                // RTL override for right-to-left layout inside this area
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Password input card followed by the two action buttons
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Password input card
                        Box(modifier = Modifier
                            .weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // This card fills the weighted Box, which takes one third of the input
                            // area after the two 12dp gaps.
                            Card(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .shadow(elevation = 4.dp, shape = RoundedCornerShape(12.dp)),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = surfaceColor
                                ),
                                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                            ) {
                                // Label, field and note are stacked with 10dp gaps inside 16dp
                                // padding.
                                Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    // The label states 8–18 characters, but setPassword only
                                    // checks for blank input.
                                    Text(text = "رمز جدید (8-18 کاراکتر)", fontFamily = vazirmatnMedium, fontWeight = FontWeight.Bold, color = onSurface)
                                    // The String overload is used, so only the text is kept. Each
                                    // edit rebuilds password from the new string, and the field
                                    // tracks the cursor itself.
                                    BasicTextField(
                                        value = password.text,
                                        onValueChange = { password = TextFieldValue(it) },
                                        singleLine = true,
                                        textStyle = TextStyle(color = if (systemDark) Color.White else Color(0xFF0B2848), fontSize = 14.sp, fontFamily = vazirmatnMedium, textAlign = TextAlign.Start),
                                        modifier = Modifier.fillMaxWidth(),
                                        decorationBox = { inner ->
                                            Box(modifier = Modifier
                                                .fillMaxWidth()
                                                .background(if (systemDark) Color(0xFF0B2848) else Color(0xFFF2F6FE), shape = RoundedCornerShape(10.dp))
                                                .padding(12.dp), contentAlignment = Alignment.CenterStart) {
                                                // decorationBox must call inner exactly once, or the
                                                // editable text is not drawn.
                                                inner()
                                            }
                                        }
                                    )
                                    // A plain note beneath the field, in the softer variant color.
                                    Text(text = "توجه: رمز تنظیم شده برای چه برنامه ای؟", fontFamily = vazirmatnMedium, color = onSurfaceVariant)
                                }
                            }
                        }

                        // Reads password.text at click time, so the latest typed value is saved.
                        // Each button gets weight 1f like the input Box. With a 165.6dp area,
                        // (165.6 − 24) / 3 ≈ 47.2dp each.
                        AppPasswordActionButton(
                            text = "تنظیم رمز",
                            onClick = { setPassword(context, password.text) },
                            modifier = Modifier.weight(1f),
                            isDark = systemDark,
                            accentColor = accent
                        )

                        // Removes the stored hash whatever the field contains. The typed text is
                        // left in the field.
                        AppPasswordActionButton(
                            text = "غیر فعال کردن رمز",
                            onClick = { disablePassword(context) },
                            modifier = Modifier.weight(1f),
                            isDark = systemDark,
                            accentColor = accent
                        )
                    }
                }

                // bottom spacer
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }

    }
}

// Helper composable for the styled action buttons with dynamic color
@Composable
fun AppPasswordActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    accentColor: Color
) {
    // Label text is always white on the accent color, in both modes.
    val contentColor = Color.White

    // The visible shadow comes only from the 6dp shadow modifier, since the card elevation is 0.
    // The clip uses the same 12dp shape, so the ripple stays inside the rounded corners.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = accentColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The Box fills the card and carries the clickable, so a tap anywhere on the button
        // triggers onClick. Its height comes from the weight in the caller's modifier.
        Box(modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // maxLines = 1 keeps the label on one line when the weighted height is small.
            Text(
                text = text,
                fontFamily = vazirmatnMedium,
                color = contentColor,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1,
                fontSize = 14.sp
            )
        }
    }
}

// Helper to store or clear the password inside app SharedPreferences; only its salted hash is stored
private fun setPassword(ctx: Context, newPassword: String) {
    // Empty or whitespace-only input, such as "   ", is refused and nothing is written. Any other
    // length is hashed and saved.
    if (newPassword.isBlank()) {
        // The long toast asks the user to enter a password.
        android.widget.Toast.makeText(ctx, "لطفا یک رمز عبور وارد کنید", android.widget.Toast.LENGTH_LONG).show()
        return
    }
    // The file name and key must match disablePassword exactly, or removal misses the stored
    // value.
    val sp = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // The new value overwrites any earlier hash. A fresh salt is drawn each call, so saving the
    // same password twice stores different strings. apply() updates memory at once and writes to
    // disk in the background.
    sp.edit().putString("QUARIVO_PWA_PWD", hashAppPassword(newPassword)).apply()
    // Shown after the edit is queued. It does not wait for the disk write.
    android.widget.Toast.makeText(ctx, "رمز با موفقیت تنظیم شد", android.widget.Toast.LENGTH_SHORT).show()
}

/** "pbkdf2:<salt>:<hash>" (Base64) of [password]; a new random salt unless one is given. */
fun hashAppPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
    // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output gives 32 hash bytes. Changing
    // the iteration count or key length makes every stored value stop matching, because
    // appPasswordMatches recomputes with these same constants.
    val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 256)).encoded
    // A 16-byte salt encodes to 24 characters and the 32-byte hash to 44, both without line
    // breaks. The Base64 alphabet contains no colon, so appPasswordMatches can take field 1 of
    // split(":") as the salt and compare the whole rebuilt string.
    return "pbkdf2:" + Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
}

/** True when [entered] hashes, with the salt of [stored], to [stored]. */
fun appPasswordMatches(entered: String, stored: String): Boolean =
    hashAppPassword(entered, Base64.decode(stored.split(":")[1], Base64.NO_WRAP)) == stored

/**
 * Turns the password off by deleting its key, so no hash is left for a later check.
 */
private fun disablePassword(ctx: Context) {
    // Same file and key as setPassword.
    val sp = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // Removing a missing key is allowed, so tapping this with no password set still shows the
    // toast.
    sp.edit().remove("QUARIVO_PWA_PWD").apply()
    // The short toast says the password was disabled.
    android.widget.Toast.makeText(ctx, "رمز غیرفعال شد", android.widget.Toast.LENGTH_SHORT).show()
}

// Previews
@Composable
@Preview(showBackground = true)
fun AppPasswordScreenPreview() {
    // A fresh nav controller lets the screen render without a real navigation graph.
    QuarivoAppTheme { AppPasswordScreen(rememberNavController()) }
}

/**
 * A fixed 360×640dp canvas shows how the weights split a small screen. After the 64dp bar and 24dp
 * of padding, 552dp remain. That leaves about 353dp for help and 47dp per input row.
 */
@Composable
@Preview(showBackground = true, widthDp = 360, heightDp = 640)
fun AppPasswordScreenSmallPreview() {
    // Same screen and theme as the default preview, only the canvas size differs.
    QuarivoAppTheme { AppPasswordScreen(rememberNavController()) }
}
