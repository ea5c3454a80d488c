package com.jalberen.app.ui.screens.friends

import com.jalberen.app.data.model.FriendRequest

/** onAccept references RequestsTab's `onAccept` parameter (Function1<Long,Unit>). */
internal class FriendRequestAcceptAction(
    private val onAccept: (Long) -> Unit,
    private val request: FriendRequest,
) : Function0<Unit> {
    /**
     * Passes only the request id to onAccept, not the request.
     */
    override fun invoke() = onAccept(request.id)
}
