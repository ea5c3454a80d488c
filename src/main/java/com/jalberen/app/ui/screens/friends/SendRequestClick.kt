/*
 * Click handler that sends a request by username and then marks the user's id as sent.
 */
package com.jalberen.app.ui.screens.friends

import androidx.compose.runtime.MutableState

import com.jalberen.app.data.model.FriendUser

internal class SendRequestClick(
    private val onSendRequest: (String) -> Unit,
    private val user: FriendUser,
    private val sentRequests: MutableState<Set<String>>
) : Function0<Unit> {
    override fun invoke() {
        onSendRequest(user.username)
        // += assigns a new set to the state, and a repeated id leaves the set unchanged.
        sentRequests.value += user.id
    }
}
