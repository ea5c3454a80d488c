package com.jalberen.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalberen.app.ui.screens.splash.SplashScreen

/**
 * Both ways out clear the back stack, so back from login or map leaves the app.
 */
internal fun SplashDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SplashScreen(
        onNavigateToLogin = { navController.navigate(Routes.LOGIN_BASE, LoginNavOptions) },
        onNavigateToMap = NavigateToMap(navController),
    )
}
