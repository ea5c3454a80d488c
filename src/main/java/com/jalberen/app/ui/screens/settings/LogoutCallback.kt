/*
 * Invokable wrapper that just runs the given onLogout function when it is invoked.
 */
package com.jalberen.app.ui.screens.settings

internal class LogoutCallback(private val onLogout: () -> Unit) : () -> Unit {
    override fun invoke() {
        onLogout()
    }
}
