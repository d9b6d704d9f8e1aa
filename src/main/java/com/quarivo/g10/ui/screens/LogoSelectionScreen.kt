/*
 * Shows a grid of 48 numbered logos and lets the user pick one. The current choice is kept in the
 * shared preferences file "quarivo_prefs" under "QUARIVO_SELECTED_LOGO", as the number without
 * padding. It is read once into Compose state and used to highlight the matching cell; a tap
 * writes the new choice back, then the screen pops itself off the navigation stack.
 */
package com.quarivo.g10.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogoSelectionScreen(navController: NavHostController) {
    val context = LocalContext.current
    val prefs = context.getSharedPreferences("quarivo_prefs", Context.MODE_PRIVATE)
    // Because the read sits inside remember, preferences are read only when this composable first
    // enters composition; after that, the local state alone drives the highlight.
    var selected by remember {
        // Falls back to "46", as on the main page, when nothing is saved. The elvis covers the
        // platform-typed null that getString can return.
        mutableStateOf(prefs.getString("QUARIVO_SELECTED_LOGO", "46") ?: "46")
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back arrow pops without touching preferences, so leaving this way keeps the earlier
        // choice.
        CenterAlignedTopAppBar(
            title = { Text("اختر رمز المناسب") },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "رجوع")
                }
            }
        )

        // Right-to-left applies only inside this provider, so the grid fills each row from the
        // right while the top bar keeps the surrounding direction.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The column count follows the width: on a 360dp-wide screen, 344dp remain after
            // padding, and (344 + 8) / (60 + 8) gives 5 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 60.dp),
                modifier = Modifier
                    .fillMaxSize(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Indices 0..47 map to logos 1..48.
                items(48) { index ->
                    val n = index + 1
                    // The padded form is used only for the drawable lookup: logo 7 becomes "07",
                    // while logo 12 stays "12".
                    val numberStr = n.toString().padStart(2, '0')
                    // The selection test compares the unpadded form, so a saved "07" would match
                    // no cell.
                    val isSelected = n.toString() == selected
                    Image(
                        painter = painterResource(id = getLogoDrawable(numberStr)),
                        contentDescription = "Logo $n",
                        modifier = Modifier
                            .aspectRatio(1f)
                            .background(if (isSelected) Color.Blue.copy(alpha = 0.2f) else Color.Transparent)
                            .border(if (isSelected) 2.dp else 0.dp, if (isSelected) Color.Blue else Color.Transparent, MaterialTheme.shapes.small)
                            .clickable {
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so a screen that reads the key after the
                                // pop sees the new value.
                                selected = n.toString()
                                prefs.edit().putString("QUARIVO_SELECTED_LOGO", selected).apply()
                                navController.popBackStack()
                            }
                    )
                }
            }
        }
    }
}
