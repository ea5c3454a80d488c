/*
 * Builds a callback that pushes Routes.SETTINGS onto the back stack with default options.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavHostController

internal fun MapToSettings(navController: NavHostController): () -> Unit = {
    navController.navigate(Routes.SETTINGS)
}
