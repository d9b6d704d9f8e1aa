/*
 * Bundles the screen metrics and the NavHostController into an instance that a caller builds once
 * and then calls like a composable, since invoke is an operator. It keeps no state of its own
 * beyond these constructor values. All four items share one layout pattern and differ only in
 * drawable, label and route.
 */
package com.quarivo.g10.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.quarivo.g10.R

/**
 * Draws the bottom navigation bar with four items, each opening a route on navController.
 */
class MainPageBottomBar(
    private val paddingSmall: Dp,
    private val isSmallScreen: Boolean,
    private val fontSizeSmall: TextUnit,
    private val navController: NavHostController
) {
    /**
     * Being an operator, this runs when the instance itself is called, as in bottomBar(), inside
     * the parent's composable scope.
     */
    @Composable
    operator fun invoke() {
        // The row fills whatever size the parent bar gives it, and SpaceAround puts equal space on
        // both sides of each item. With four items, the outer gaps are half the inner ones.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = paddingSmall),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icons are 16.dp on small screens and 20.dp otherwise. Each route string must match a
            // destination in the nav graph, or navigate throws.
            BottomNavItem(
                R.drawable.other,
                "\u0633\u0627\u06cc\u0631",
                if (isSmallScreen) 16.dp else 20.dp,
                fontSizeSmall,
                { navController.navigate("other") }
            )
            // No NavOptions are passed to navigate, so each tap pushes a new entry for the route
            // onto the back stack.
            BottomNavItem(
                R.drawable.geofence,
                "حصار",
                if (isSmallScreen) 16.dp else 20.dp,
                fontSizeSmall,
                { navController.navigate("geofence") }
            )
            // This item has the same sizing rule as its neighbours, so changing isSmallScreen
            // resizes all four icons together.
            BottomNavItem(
                R.drawable.users,
                "کاربران",
                if (isSmallScreen) 16.dp else 20.dp,
                fontSizeSmall,
                { navController.navigate("users") }
            )
            // This is the last item in the row; with SpaceAround, adding or removing an item
            // respaces all the others evenly.
            BottomNavItem(
                R.drawable.settings,
                "تنظیمات",
                if (isSmallScreen) 16.dp else 20.dp,
                fontSizeSmall,
                { navController.navigate("settings") }
            )
        }
    }
}
