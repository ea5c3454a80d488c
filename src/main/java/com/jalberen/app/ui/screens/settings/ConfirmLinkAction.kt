/*
 * Invokable action that forwards a link confirmation to the settings view model.
 */
package com.jalberen.app.ui.screens.settings

internal class ConfirmLinkAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.confirmLink()
    }
}
