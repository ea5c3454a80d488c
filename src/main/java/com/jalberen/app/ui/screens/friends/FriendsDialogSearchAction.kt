package com.jalberen.app.ui.screens.friends

import androidx.compose.runtime.MutableState
import com.jalberen.app.data.repository.FriendsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FriendsDialogSearchAction(
    private val scope: CoroutineScope,
    private val searchQuery: MutableState<String>,
    private val friendsRepository: FriendsRepository,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        // The query state is set before the search launches, so the field shows the typed text
        // even if the search is slow or fails.
        searchQuery.value = query
        scope.launch {
          friendsRepository.searchUsers(query)
        }
    }
}
