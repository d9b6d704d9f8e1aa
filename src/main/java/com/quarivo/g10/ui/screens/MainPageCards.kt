/*
 * Draws two parts of the main screen: a header card and a two-row grid of six control buttons. The
 * header shows the brand title, the selected device's name, today's date and a tappable round
 * logo. The header is a class: its constructor holds the styling values, context and navigation
 * controller, and its invoke() draws the card, so a caller can build it once and call it like a
 * composable. Five buttons send a fixed command name to handleSmsCommand, along with the SMS
 * permission launcher and the current pending recipient and command, which that call can replace
 * through setPending. The map button calls openMapWithAutoLogin instead.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.quarivo.g10.R
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.fillMaxWidth
import com.quarivo.g10.remSemiBold
import com.quarivo.g10.vazirmatnMedium

/**
 * Keeps every value the header needs as read-only constructor fields, so invoke() takes no
 * arguments; drawing with a different size, color or context needs a new instance.
 */
class MainPageHeaderCard(
    private val primaryGradient: Brush,
    private val paddingSmall: Dp,
    private val navController: NavHostController,
    private val fontSizeLarge: TextUnit,
    private val ctx: Context,
    private val fontSizeSmall: TextUnit,
    private val fontSizeMedium: TextUnit
) {
    /**
     * Being a composable operator, an instance is called like a function, for example
     * headerCard(), from inside another composable.
     */
    @Composable
    operator fun invoke() {
        // The gradient covers the whole card, and the padded row sits on top of it, so the padding
        // shows as gradient and not as a gap.
        Box(
            modifier = Modifier.fillMaxSize().background(primaryGradient),
            contentAlignment = Alignment.Center
        ) {
            // The text column has weight(1f) and takes whatever width the square logo leaves.
            // Together with SpaceBetween, this keeps the logo pinned to the end edge whatever the
            // text length.
            Row(
                modifier = Modifier.fillMaxSize().padding(paddingSmall),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // بخش چپ (متون انگلیسی و RTL)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // عنوان اصلی انگلیسی - همیشه بالا
                    Text(
                        text = buildAnnotatedString {
                            // The title is built in two spans: the name at fontSizeLarge, then a
                            // smaller mark at fontSizeMedium.
                            append("QUARIVO")
                            // The superscript baseline shift raises only this span and leaves the
                            // name on the normal baseline.
                            withStyle(
                                style = SpanStyle(
                                    fontSize = fontSizeMedium,
                                    baselineShift = BaselineShift.Superscript
                                )
                            ) {
                                // Appended inside withStyle, so only this character takes the
                                // smaller size and the shift.
                                append("®")
                            }
                        },
                        color = Color.White,
                        fontSize = fontSizeLarge,
                        fontWeight = FontWeight.Bold,
                        fontFamily = remSemiBold,
                        textAlign = TextAlign.Start
                    )

                    // نام خودرو - همیشه زیر QUARIVO
                    val selectedDevice = getSelectedDevice(ctx)
                    // When getSelectedDevice returns null, the placeholder text is shown instead.
                    // maxLines = 1 stops a long name from wrapping and pushing the date down
                    // inside the fixed-height card.
                    Text(
                        text = selectedDevice?.name ?: "نام خودرو",
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = fontSizeSmall,
                        fontFamily = vazirmatnMedium,
                        textAlign = TextAlign.Start,
                        maxLines = 1
                    )

                    // فاصله بین نام خودرو و محتوای سمت راست
                    Spacer(modifier = Modifier.height(1.dp))

                    // محتوای RTL
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        // Only the date is wrapped in right-to-left direction, so its alignment
                        // and text flow change while the title and name keep the surrounding
                        // direction.
                        MainPageTodayDate(fontSizeSmall)
                    }
                }

                // بخش لوگوی خودرو - دقیقاً سمت راست
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f) // نسبت ارتفاع به عرض = 1 (مربع)
                        .clip(CircleShape)
                        .background(Color(0xFF333029))
                        .clickable {
                            // The route string has to match a destination registered in the
                            // navigation graph; if none matches, NavController.navigate throws
                            // IllegalArgumentException.
                            navController.navigate("logo_selection")
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The preferences are read during composition and nothing here observes them,
                    // so a logo saved elsewhere shows up only when this box composes again.
                    val sharedPrefs = ctx.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
                    // The elvis covers the nullable return type of getString, so savedLogo is
                    // never null.
                    val savedLogo = sharedPrefs.getString("QUARIVO_SELECTED_LOGO", "46") ?: "46"
                    // A one-character id is padded with a leading zero to match two-digit ids, for
                    // example "7" becomes "07". Ids of two or more characters pass through
                    // unchanged.
                    val logoId = savedLogo.padStart(2, '0')
                    // Filling 95% of the clipped circle leaves a thin ring of the dark background
                    // visible around the logo.
                    Image(
                        painter = painterResource(id = getLogoDrawable(logoId)),
                        contentDescription = "Car Logo",
                        modifier = Modifier.fillMaxSize(0.95f),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}

/** Today's Persian date under the car name, in the header's white. */
@Composable
fun MainPageTodayDate(fontSizeSmall: TextUnit) {
    // getTodayShamsiDate is called again on every composition, so the text stays as it was until
    // the card recomposes.
    Text(
        text = getTodayShamsiDate(),
        color = Color.White.copy(alpha = 0.9f),
        fontSize = fontSizeSmall,
        fontFamily = vazirmatnMedium,
        maxLines = 1
    )
}

// کامپوننت‌های اصلی کارت‌ها
@Composable
fun MainPageControlButtons(
    paddingSmall: Dp,
    controlButtonSize: Dp,
    fontSizeSmall: TextUnit,
    context: Context,
    smsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    accentColor: Color,
    pendingRecipient: String?,
    pendingCommand: String?,
    warningColor: Color,
    setPending: (String, String) -> Unit
) {
    // The full-size box centers the column, whose height only wraps its two rows.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(paddingSmall),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // spacedBy puts paddingSmall between buttons and centers the group. weight with fill =
            // false caps each button at an equal share of the width without stretching it to that
            // share.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false),
                horizontalArrangement = Arrangement.spacedBy(paddingSmall, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // setPending lets handleSmsCommand write both pending values back together into
                // MainPage's state.
                ModernControlButton(
                    icon = R.drawable.trunk,
                    text = "صندوق",
                    backgroundColor = Color(0xFF009688),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Trunk", smsPermissionLauncher,pendingRecipient,pendingCommand,
                    setPending) }

                // Each lambda captures pendingRecipient and pendingCommand as they were at
                // composition; once setPending changes the caller's state, recomposition builds
                // new lambdas with the updated values.
                ModernControlButton(
                    icon = R.drawable.mute,
                    text = "بی صدا",
                    backgroundColor = Color(0xFF607D8B),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Silent", smsPermissionLauncher,pendingRecipient,pendingCommand,
                    setPending) }

                // Only this button and the alarm button take their color from the caller; the
                // other four use fixed colors.
                ModernControlButton(
                    icon = R.drawable.arm,
                    text = "فعال",
                    backgroundColor = accentColor,
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Arm", smsPermissionLauncher,pendingRecipient,pendingCommand,
                    setPending) }
            }

            // The gap between the rows equals the horizontal gap between buttons, so the grid
            // spacing is even.
            Spacer(modifier = Modifier.height(paddingSmall))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false),
                horizontalArrangement = Arrangement.spacedBy(paddingSmall, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The map button skips the SMS path completely and never reads or changes the
                // pending values.
                ModernControlButton(
                    icon = R.drawable.map,
                    text = "نقشه",
                    backgroundColor = Color(0xFF607D8B),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { openMapWithAutoLogin(context) }

                // Uses the caller's warningColor, so the alarm button follows the screen's theme
                // while sending the command the same way as the others.
                ModernControlButton(
                    icon = R.drawable.alarm,
                    text = "آلارم",
                    backgroundColor = warningColor,
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Alarm", smsPermissionLauncher,pendingRecipient,pendingCommand,
                    setPending) }

                // Sends "Disarm" through the same path as "Arm", so both depend on the same
                // permission launcher and pending state.
                ModernControlButton(
                    icon = R.drawable.disarm,
                    text = "غیر فعال",
                    backgroundColor = Color(0xFF795548),
                    size = controlButtonSize,
                    fontSize = fontSizeSmall,
                    modifier = Modifier.weight(1f, fill = false)
                ) { handleSmsCommand(context,"Disarm", smsPermissionLauncher,pendingRecipient,pendingCommand,
                    setPending) }
            }
        }
    }
}
