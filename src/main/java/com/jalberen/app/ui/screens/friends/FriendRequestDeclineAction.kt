package com.jalberen.app.ui.screens.friends

import com.jalberen.app.data.model.FriendRequest

internal class FriendRequestDeclineAction(
    private val onDecline: (Long) -> Unit,
    private val request: FriendRequest,
) : Function0<Unit> {
    /**
     * Passes only the request id to onDecline, not the request.
     */
    override fun invoke() = onDecline(request.id)
}
