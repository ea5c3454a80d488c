package com.jalberen.app.ui.screens.friends

import com.jalberen.app.data.model.FriendUser

/** onRemove references FriendsTab's `onRemove` parameter (Function1<String,Unit>). */
internal class FriendsTabRemoveAction(
    private val onRemove: (String) -> Unit,
    private val friend: FriendUser,
) : Function0<Unit> {
    /**
     * Passes only the friend's id to onRemove, not the FriendUser.
     */
    override fun invoke() = onRemove(friend.id)
}
