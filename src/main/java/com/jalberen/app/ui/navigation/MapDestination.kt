/*
 * Builds the map route's composable content. It passes MapScreen login and settings callbacks
 * built from navController through MapBackToLogin and MapToSettings, and ignores the
 * NavBackStackEntry argument.
 */
package com.jalberen.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalberen.app.ui.screens.map.MapScreen

internal fun MapDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MapScreen(
        onNavigateToLogin = MapBackToLogin(navController),
        onNavigateToSettings = MapToSettings(navController),
    )
}
