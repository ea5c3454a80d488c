/*
 * Renders one friend-search row per call, reading the user at the given index from the list
 * supplied at construction. The trailing element is chosen by checking the user's id first against
 * friendIds, then against the shared sentRequests state. Tapping the add button reports the user
 * through onSendRequest and then adds the id to sentRequests, so on recomposition this row shows
 * the requested label instead of the button.
 */
package com.jalberen.app.ui.screens.friends

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalberen.app.R
import com.jalberen.app.data.model.FriendUser

/**
 * Row content for one entry of the friend search results: avatar initial, username,
 * and either a status label or a button that sends a friend request.
 */
class SearchTabItemContent(
    private val items: List<FriendUser>,
    private val friendIds: Set<String>,
    private val sentRequests: MutableState<Set<String>>,
    private val onSendRequest: (FriendUser) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val user: FriendUser = items[index]
        val isFriend: Boolean = friendIds.contains(user.id)
        // Reading the state's value during composition subscribes this row, so any row adding an
        // id makes this one recompose and check again.
        val isRequested: Boolean = sentRequests.value
            .contains(user.id)
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(36.dp)
                    .background(MaterialTheme.colorScheme.tertiary, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Shows the capitalised first character, for example "alice" gives "A"; an empty
                // username makes first() throw NoSuchElementException.
                Text(
                    text = user.username.first().uppercaseChar().toString(),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the username all leftover width, which pushes the status label or
            // button to the row's end.
            Text(
                text = user.username,
                modifier = Modifier.weight(1.0F),
                style = MaterialTheme.typography.bodyLarge
            )
            // Friend status is checked first, so a user who is both a friend and in sentRequests
            // shows the friend label.
            if (isFriend) {
                Text(
                    text = stringResource(R.string.status_friend),
                    color = Color(0xFF4CAF50),
                    style = MaterialTheme.typography.bodySmall
                )
            } else if (isRequested) {
                Text(
                    text = stringResource(R.string.status_requested),
                    color = Color(0xFFFFA726),
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // Keyed on onSendRequest and user, so the click lambda is rebuilt only when either
                // of them changes.
                val onClick: () -> Unit = remember(onSendRequest, user) {
                    {
                        onSendRequest(user)
                        // Assigning a new set triggers recomposition, and the button is then
                        // replaced by the requested label, which blocks a second send from this
                        // row.
                        sentRequests.value = sentRequests.value + user.id
                    }
                }
                IconButton(
                    onClick = onClick
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                }
            }
        }
    }
}
