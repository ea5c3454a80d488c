/*
 * Shows a badge with the number of pending friend requests, reading the shared State each time it
 * recomposes so the count follows the list.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jalberen.app.data.model.FriendRequest

class FriendBadgeContent(
    private val pendingRequests: State<List<FriendRequest>>,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // An empty list shows no badge at all rather than a zero.
        if (pendingRequests.value.isNotEmpty()) {
            Badge {
                Text(pendingRequests.value.size.toString())
            }
        }
    }
}
