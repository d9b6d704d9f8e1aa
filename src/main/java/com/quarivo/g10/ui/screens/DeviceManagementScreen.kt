/*
 * Draws a screen for managing several tracking devices: a gradient header with a back button and a
 * title, a card of explanatory text, and two large buttons that open the add and remove flows.
 * Each colour has a dark and a light value, picked from the system theme. The screen keeps no
 * state. The two buttons and the back arrow act only through the NavHostController passed in, so
 * the routes they use must exist in the graph that controller hosts. Two preview functions render
 * the screen inside the app theme.
 */
package com.quarivo.g10.ui.screens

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.quarivo.g10.ui.theme.QuarivoAppTheme
import com.quarivo.g10.vazirmatnMedium
import com.quarivo.g10.vazirmatnRegular

/**
 * Lays out a full-height Column with the header on top and a weighted content area below. All
 * colours are computed here once for each composition, so a change of system theme recomposes the
 * screen with the other set.
 */
@Composable
fun DeviceManagementScreen(navController: NavHostController) {
    // This reads the system dark-mode setting, not the app theme's colour scheme, so these colours
    // do not follow a theme override applied elsewhere.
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
    val innerBackgroundColor = if (isDark) Color(0xFF37474F) else Color(0xFFF5F5F5)
    val textColor = if (isDark) Color.White else Color(0xFF424242)
    val secondaryTextColor = if (isDark) Color.White.copy(alpha = 0.9f) else Color(0xFF424242)
    val addButtonColor = if (isDark) Color(0xFF4CAF50) else Color(0xFF388E3C)
    val removeButtonColor = if (isDark) Color(0xFFF44336) else Color(0xFFD32F2F)
    val helperCardColor = if (isDark) Color(0xFF37474F) else Color(0xFFD4E9FB)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is forced left-to-right so that the back arrow, aligned to CenterStart, stays
        // at the left edge even under a right-to-left locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Header
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(brush = primaryGradient),
                contentAlignment = Alignment.TopStart
            ) {
                // Pops the current entry off the back stack. If the stack has nothing left to pop,
                // the call simply returns false and the screen stays.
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
                // The title box fills the header width and centres its content, so the title stays
                // centred on the whole bar rather than in the space beside the back button.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The title is switched back to right-to-left inside the forced left-to-right
                    // header, so its script shapes and aligns correctly.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        Text(
                            text = "مشخصات ریدیاب ها",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = vazirmatnMedium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }

        // Content sits below the 64dp header with 12dp padding. The weights of the inner Column's
        // children sum to 1.0 (0.64 + 0.03 + 0.3 + 0.03), so the helper card takes 64% of the
        // height left over and the button area takes 30%.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Helper Card
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.64f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                    border = null
                ) {
                    // The Card's container is transparent, so this Box paints the visible helper
                    // colour and holds the 16dp inner padding.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(helperCardColor)
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Right-to-left direction makes Alignment.Start mean the right edge for
                        // the explanatory text.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The style is built from the theme's bodyMedium with colour,
                                // font, size and line height overridden. Justified alignment
                                // spreads each full line across the card's width.
                                val bodyTextStyle = MaterialTheme.typography.bodyMedium.copy(
                                    color = textColor,
                                    fontSize = 12.sp,
                                    fontFamily = vazirmatnRegular,
                                    lineHeight = 16.sp,
                                    textAlign = TextAlign.Justify
                                )
                                // The paragraph joins plain runs with five bold runs. The spaces
                                // at the edges of the plain segments keep words apart where the
                                // runs meet.
                                Text(
                                    text = buildAnnotatedString {
                                        append("چنانچه ")
                                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                            append("«چندین خودرو»")
                                        }
                                        append(" مجهز به ")
                                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                            append("«ردیاب سیمالینکس مدل G10»")
                                        }
                                        append(" دارید، امکان ")
                                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                            append("«کنترل همه این خودروها»")
                                        }
                                        append(" با همین اپلیکیشن وجود دارد. برای این منظور کافیست که ")
                                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                            append("«مشخصات ردیاب ها»")
                                        }
                                        append(" را در این قسمت اضافه کنید. همچنین می توانید ")
                                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                            append("«دستگاه های اضافه شده قبلی»")
                                        }
                                        append(" را حذف کنید.")
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    style = bodyTextStyle
                                )
                            }
                        }
                    }
                }

                // This small weighted gap separates the helper card from the buttons in proportion
                // to screen height, not by a fixed dp value.
                Spacer(modifier = Modifier.weight(0.03f))

                // Action Buttons
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Three children each get weight 1f: the two buttons and a trailing Spacer.
                    // After the two 12dp gaps are taken out, each child gets a third of this 30%
                    // area, so the buttons sit in the upper two thirds.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The route string must match a destination in the host's navigation
                        // graph. NavController.navigate throws IllegalArgumentException for a
                        // route it cannot find.
                        DeviceManagementActionButton(
                            text = "افزودن دستگاه جدید",
                            onClick = { navController.navigate("add_device") },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = addButtonColor
                        )

                        DeviceManagementActionButton(
                            text = "حذف دستگاه از لیست",
                            onClick = { navController.navigate("remove_device") },
                            modifier = Modifier.weight(1f),
                            isDark = isDark,
                            buttonColor = removeButtonColor
                        )

                        // The weighted Spacer takes the third slot, so each button is only as tall
                        // as one third of the area.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                // The bottom gap mirrors the one above the buttons, which completes the 1.0 weight
                // total.
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Draws a rounded, coloured card that fills its width and whatever height the caller's modifier
 * gives it, with a white centred label. The whole surface responds to taps.
 */
@Composable
fun DeviceManagementActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDark: Boolean,
    buttonColor: Color
) {
    // The shadow is drawn by the modifier with clip = false, before the rounded clip, so it shows
    // outside the card's outline. The Card's own elevation is zero, so no second shadow is drawn
    // on top.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(12.dp),
                clip = false
            )
            .clip(RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = buttonColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = null
    ) {
        // Making the full-size inner Box clickable turns the entire card area into the touch
        // target, and the ripple stays inside the card's clipped shape.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The label is limited to two lines, so a long text on a short button is cut rather
            // than pushing the card taller.
            Text(
                text = text,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = vazirmatnMedium,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}

/**
 * Renders the screen in the app theme with a fresh, empty NavController, which is enough to show
 * the layout.
 */
@Preview
@Composable
fun DeviceManagementScreenPreview() {
    QuarivoAppTheme {
        DeviceManagementScreen(navController = rememberNavController())
    }
}

/**
 * Its body matches the preview above. It renders the same screen in the same theme with no extra
 * size parameters.
 */
@Preview
@Composable
fun DeviceManagementScreenSmallPreview() {
    QuarivoAppTheme {
        DeviceManagementScreen(navController = rememberNavController())
    }
}
