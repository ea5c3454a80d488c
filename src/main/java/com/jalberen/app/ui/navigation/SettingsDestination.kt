/*
 * Builds the settings route's composable content and passes stravaLinkCode through to
 * SettingsScreen unchanged. Back pops the stack through SettingsPopBack, and the login callback
 * navigates with LoginRedirectOptions through SettingsToLogin. The entry argument is unused.
 */
package com.jalberen.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalberen.app.ui.screens.settings.SettingsScreen

internal fun SettingsDestination(
    stravaLinkCode: String,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen(
        onNavigateBack = SettingsPopBack(navController),
        onNavigateToLogin = SettingsToLogin(navController),
        stravaLinkCode = stravaLinkCode,
    )
}
