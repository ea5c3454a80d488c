package com.jalberen.app.ui.screens.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalberen.app.data.model.FriendUser

/**
 * Row content for one friend in the friends list; the remove action is remembered
 * per friend and onRemove instance.
 */
internal class FriendsTabItem(
    private val items: List<FriendUser>,
    private val onRemove: (String) -> Unit,
) {
    @Composable operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val friend = items[index]
        // Keyed on both, so a new onRemove or friend builds a fresh action rather than reusing an
        // old capture.
        FriendItem(
            friend = friend,
            onRemove = remember(onRemove, friend) { FriendsTabRemoveAction(onRemove, friend) },
        )
    }
}
