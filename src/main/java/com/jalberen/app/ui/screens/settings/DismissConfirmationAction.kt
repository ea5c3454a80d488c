/*
 * Invokable action that tells the settings view model to dismiss its pending confirmation.
 */
package com.jalberen.app.ui.screens.settings

internal class DismissConfirmationAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissConfirmation()
    }
}
