/*
 * Invokable action that starts logout on the view model and passes it the caller's onLogout,
 * wrapped.
 */
package com.jalberen.app.ui.screens.settings

internal class LogoutAction(
    private val viewModel: SettingsViewModel,
    private val onLogout: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.logout(LogoutCallback(onLogout))
    }
}
