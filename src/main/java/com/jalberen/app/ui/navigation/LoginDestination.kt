package com.jalberen.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalberen.app.ui.screens.auth.LoginScreen

/**
 * stravaCode is the code of a Strava redirect, which MainActivity puts in the route.
 */
internal fun LoginDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    LoginScreen(
        onNavigateToRegister = { navController.navigate(Routes.REGISTER) },
        onLoginSuccess = NavigateToMap(navController),
        stravaCode = entry.arguments?.getString("stravaCode"),
    )
}
