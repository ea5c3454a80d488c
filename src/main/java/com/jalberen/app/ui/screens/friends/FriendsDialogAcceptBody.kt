package com.jalberen.app.ui.screens.friends

import com.jalberen.app.data.repository.FriendsRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The work FriendsDialogAcceptAction launches: accepts the friend request with this id.
 */
internal class FriendsDialogAcceptBody(
    private val friendsRepository: FriendsRepository,
    private val id: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        friendsRepository.acceptRequest(id)
    }
}
