package com.jalberen.app.ui.screens.friends

import com.jalberen.app.data.repository.FriendsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FriendsDialogAcceptAction(
    private val scope: CoroutineScope,
    private val friendsRepository: FriendsRepository,
) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
          // Returns at once; the repository work runs in scope and ends if scope is cancelled.
          scope.launch(block = FriendsDialogAcceptBody(friendsRepository, id))
    }
}
