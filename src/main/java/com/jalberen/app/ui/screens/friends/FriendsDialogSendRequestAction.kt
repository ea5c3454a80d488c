package com.jalberen.app.ui.screens.friends

import com.jalberen.app.data.repository.FriendsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FriendsDialogSendRequestAction(
    private val scope: CoroutineScope,
    private val friendsRepository: FriendsRepository,
) : Function1<String, Unit> {
    override fun invoke(username: String) {
          // The caller gets no result back; the username reaches the repository unchanged.
          scope.launch { friendsRepository.sendRequest(username) }
    }
}
