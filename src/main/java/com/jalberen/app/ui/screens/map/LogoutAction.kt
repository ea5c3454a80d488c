/*
 * Performs logout when invoked: hides the dialog, asks the view model to log out, then navigates
 * to the login screen.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

internal class LogoutAction(
    private val viewModel: MapViewModel,
    private val onNavigateToLogin: () -> Unit,
    private val showLogoutDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        showLogoutDialog.value = false
        viewModel.logout()
        onNavigateToLogin()
    }
}
