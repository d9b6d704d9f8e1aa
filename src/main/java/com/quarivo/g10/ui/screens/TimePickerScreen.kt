/*
 * Builds a full-screen time selection UI in Jetpack Compose. TimePickerScreen picks a light or
 * dark palette, keeps the chosen hour, minute and second in remembered state, and hands those same
 * state holders to a header and to a set of picker columns. ModernTimePickerColumn is a wheel: a
 * snapping LazyColumn with two blank rows at each end, whose centered row is the selection and is
 * reported through onValueChange whenever the first visible row changes. Two previews render the
 * screen inside the app theme with a fixed time of 14:30:00.
 */
package com.quarivo.g10.ui.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.quarivo.g10.ui.theme.QuarivoAppTheme

/**
 * Screen entry point. hour, minute and second only seed the state: remember keeps the first values
 * while this call stays in composition, so new arguments on a later recomposition do not move the
 * selection.
 */
@Composable
fun TimePickerScreen(navController: NavHostController, hour: Int, minute: Int, second: Int) {
    val context = LocalContext.current
    // Theme colors
    val isDark = isSystemInDarkTheme()
    val primaryGradient =
        if (isDark) Brush.verticalGradient(
            listOf(
                Color(0xFF1E88E5),
                Color(0xFF0D47A1)
            )
        )
        else Brush.verticalGradient(listOf(Color(0xFF2196F3), Color(0xFF1976D2)))
    // Outer background gradient, switched between a dark and a light pair by isDark like the other
    // colors here.
    val backgroundBrush =
        if (isDark) Brush.verticalGradient(listOf(Color(0xFF121212), Color(0xFF263238)))
        else Brush.verticalGradient(listOf(Color(0xFFF8F9FA), Color(0xFFE3F2FD)))
    val cardBackgroundColor =
        if (isDark) Color(0xFF2D2D2D) else Color.White
    val surfaceColor =
        Color(if (isDark) 0xFF37474F else 0xFFF5F5F5)
    val textColor =
        if (isDark) Color.White else Color(0xFF424242)
    val primaryTextColor =
        if (isDark) Color.White.copy(0.9f) else Color(0xFF424242)
    val accentColor =
        Color(if (isDark) 0xFF4CAF50 else 0xFF388E3C)
    
    // Time state
    val selectedHour = remember { mutableStateOf(hour) }
    val selectedMinute = remember { mutableStateOf(minute) }
    val selectedSecond = remember { mutableStateOf(second) }
    
    // Main layout container
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Toolbar with gradient
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The MutableState objects themselves are passed, not their current values, so any
            // write made inside the header updates the same state the columns read.
            TimePickerHeader(
                primaryGradient = primaryGradient,
                navController = navController,
                selectedHour = selectedHour,
                selectedMinute = selectedMinute,
                selectedSecond = selectedSecond
            )
        }
        
        // Main content area
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Main content column
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start // This makes content start from left
            ) {
                
                // Time Picker Card
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.97f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    elevation = CardDefaults.cardElevation(8.dp)
                ) {
                    // The clip repeats the card's 16dp corner shape before padding is applied, so
                    // the inner area is rounded like the card and the columns sit 16dp inside it.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Layout direction is forced to left-to-right, as for the header, so a
                        // right-to-left locale does not mirror the column layout inside.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            TimePickerColumns(
                                isDark = isDark,
                                accentColor = accentColor,
                                textColor = textColor,
                                selectedHour = selectedHour,
                                selectedMinute = selectedMinute,
                                selectedSecond = selectedSecond
                            )
                        }
                    }
                }
                
                // Fills the remaining space
                Spacer(modifier = Modifier.weight(0.03f))
            }
        }
    }
}

/**
 * Wheel-style picker for one unit. values is the ordered list of choices and selectedValue is the
 * starting one. suffix is appended to every row's text, and each new centered value is sent
 * through onValueChange.
 */
@Composable
fun ModernTimePickerColumn(
    values: List<Int>,
    selectedValue: Int,
    suffix: String,
    onValueChange: (Int) -> Unit,
    isDark: Boolean,
    accentColor: Color,
    textColor: Color
) {
    // Empty rows above and below so the first and last values can reach the center
    val paddingRows = 2
    // Two blank strings at each end, matching paddingRows, let the first and last values reach the
    // middle of the five visible rows. Values are zero-padded, so 5 shows as "05" and 45 stays
    // "45".
    val displayList = listOf("") + listOf("") + values.map { it.toString().padStart(2, '0') } + listOf("") + listOf("")
    // Starting at the value's own index in values works because of the offset. With
    // firstVisibleItemIndex = i, row i + 2 of displayList holds values[i] and sits in the center.
    // For values 0..59 and selectedValue 30, row 32 holds "30" and is centered.
    val listState = rememberLazyListState(values.indexOf(selectedValue))
    // Snapping settles each fling on a row boundary, so whole 40dp rows fill the viewport and the
    // center row lines up with the indicator.
    val flingBehavior = rememberSnapFlingBehavior(listState)

    // Detect the centered item and report it
    LaunchedEffect(listState.firstVisibleItemIndex) {
        // The effect restarts whenever the first visible index changes. Because of the two leading
        // blank rows, that index equals the centered value's position in values.
        val selectedIndex = listState.firstVisibleItemIndex
        // The guard accepts 0 through values.size - 1. With 60 values there are 64 rows, so the
        // last reachable first index is 59 (64 minus 5 visible rows), which reports values[59].
        if (selectedIndex >= 0 && selectedIndex < values.size) {
            onValueChange(values[selectedIndex])
        }
    }

    // A height of 200dp with 40dp rows shows exactly five rows, and the third of them lines up
    // with the centered indicator.
    Card(
        modifier = Modifier
            .height(200.dp)
            .width(100.dp)
            .shadow(8.dp, RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(if (isDark) 0xFF37474F else 0xFFE3F2FD)
        ),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        // Children stack in order: the indicator is drawn under the list, and the two fade
        // overlays are drawn over it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Selection indicator
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                accentColor.copy(alpha = 0.2f),
                                accentColor.copy(alpha = 0.1f)
                            )
                        )
                    )
            )

            // Scrollable content
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                flingBehavior = flingBehavior
            ) {
                // Each row reads listState.firstVisibleItemIndex, so the highlight follows the
                // scroll position while it moves, not only once a fling has settled.
                itemsIndexed(displayList) { index, item ->
                    val isSelected = index == listState.firstVisibleItemIndex + paddingRows
                    // Only the row paddingRows below the first visible one counts as selected. For
                    // example, a first index of 10 highlights row 12.
                    val alpha = if (isSelected) 1f else 0.3f
                    // scale only changes drawing, not the measured 40dp row height, so enlarging
                    // the selected row does not shift the others.
                    val scale = if (isSelected) 1.2f else 0.8f

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp)
                            .scale(scale),
                        contentAlignment = Alignment.Center
                    ) {
                        // Selected text uses the full accent color and bold weight, while other
                        // rows use textColor at 30% alpha and normal weight.
                        Text(
                            text = "$item$suffix",
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontSize = 18.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            ),
                            color = if (isSelected) accentColor else textColor.copy(alpha = alpha),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.width(60.dp)
                        )
                    }
                }
            }

            // Gradient overlays for smooth edges
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .align(Alignment.TopCenter)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                if (isDark) Color(0xFF37474F) else Color(0xFFE3F2FD),
                                Color.Transparent
                            )
                        )
                    )
            )
            // The bottom fade mirrors the top one, blending from transparent into the card's own
            // container color so rows dissolve at the edges.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                if (isDark) Color(0xFF37474F) else Color(0xFFE3F2FD)
                            )
                        )
                    )
            )
        }
    }
}

/**
 * Preview of the whole screen at 14:30:00, with a navigation controller created just for the
 * preview.
 */
@SuppressLint("UnrememberedMutableState")
@Composable
@Preview(showBackground = true, showSystemUi = true, backgroundColor = 0xFFEEF1FA)
fun TimePickerScreenPreview() {
    QuarivoAppTheme {
        // rememberNavController gives the screen a NavHostController without any navigation graph
        // being set up here.
        val previewNavController = rememberNavController()
        TimePickerScreen(navController = previewNavController, hour = 14, minute = 30, second = 0)
    }
}

/**
 * Second preview, with the same arguments and annotations as the one above.
 */
@SuppressLint("UnrememberedMutableState")
@Composable
@Preview(showBackground = true, showSystemUi = true, backgroundColor = 0xFFEEF1FA)
fun TimePickerScreenSmallPreview() {
    QuarivoAppTheme {
        val previewNavController = rememberNavController()
        TimePickerScreen(navController = previewNavController, hour = 14, minute = 30, second = 0)
    }
}
