/*
 * Hides the logout dialog by setting its shared visibility state to false when invoked.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

internal class DismissLogoutDialog(
    private val showLogoutDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        showLogoutDialog.value = false
    }
}
