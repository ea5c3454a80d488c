/*
 * Callback that opens the activity dialog by setting its shared visibility flag.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

class ShowActivityDialogAction(
    private val showActivityDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showActivityDialog.value = true }
}
