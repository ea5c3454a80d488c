/*
 * Builds a callback that navigates to Routes.LOGIN_BASE with LoginNavOptions applied.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavHostController

internal fun MapBackToLogin(navController: NavHostController): () -> Unit = {
    navController.navigate(Routes.LOGIN_BASE, LoginNavOptions)
}
