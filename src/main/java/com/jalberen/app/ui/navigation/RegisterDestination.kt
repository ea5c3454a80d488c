/*
 * Builds the register route's composable content. Going to login pops the current entry instead of
 * pushing a new one, so the screen beneath is shown again. Successful registration navigates to
 * the map through NavigateToMap.
 */
package com.jalberen.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalberen.app.ui.screens.auth.RegisterScreen

internal fun RegisterDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    RegisterScreen(
        onNavigateToLogin = { navController.popBackStack() },
        onRegisterSuccess = NavigateToMap(navController),
    )
}
