/*
 * Builds a callback that navigates to Routes.MAP, applying MapNavOptions.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavHostController

internal fun NavigateToMap(navController: NavHostController): () -> Unit = {
    navController.navigate(Routes.MAP, MapNavOptions)
}
