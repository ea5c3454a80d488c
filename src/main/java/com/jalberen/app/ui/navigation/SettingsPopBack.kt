/*
 * Builds a callback that pops the current back stack entry.
 */
package com.jalberen.app.ui.navigation

import androidx.navigation.NavHostController

internal fun SettingsPopBack(navController: NavHostController): () -> Unit = {
    navController.popBackStack()
}
