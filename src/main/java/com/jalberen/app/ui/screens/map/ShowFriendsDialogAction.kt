/*
 * Callback that opens the friends dialog by setting its shared visibility flag.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

class ShowFriendsDialogAction(
    private val showFriendsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showFriendsDialog.value = true }
}
