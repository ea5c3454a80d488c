/*
 * Builds a callback that navigates to Routes.LOGIN_BASE using LoginRedirectOptions, not
 * LoginNavOptions.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavHostController

internal fun SettingsToLogin(navController: NavHostController): () -> Unit = {
    navController.navigate(Routes.LOGIN_BASE, LoginRedirectOptions)
}
