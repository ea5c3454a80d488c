/*
 * Draws one row of a lazy list of friend requests, looking up the request by the index the list
 * passes in. The class holds only the request list and two callbacks, and keeps no state of its
 * own. Each callback gets the whole request object, and it runs only when its button is tapped.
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
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalberen.app.data.model.FriendRequest

// One incoming friend request: initial avatar, requester name, accept and decline buttons.
class RequestsTabItem(
    private val items: List<FriendRequest>,
    private val onAccept: (FriendRequest) -> Unit,
    private val onDecline: (FriendRequest) -> Unit
) {
    /**
     * As an operator function, an instance can be called directly as an item-content lambda with a
     * scope and an index.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie in 0 until items.size, or the lookup throws IndexOutOfBoundsException.
        val request = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(MaterialTheme.colorScheme.secondary, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // requesterUsername must not be empty, because first() throws on an empty string;
                // for "alex" the avatar shows "A".
                Text(
                    text = request.requesterUsername.first().uppercaseChar().toString(),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name all the width left after the avatar, the spacer and both
            // buttons, which pushes the buttons to the row's end.
            Text(
                text = request.requesterUsername,
                modifier = Modifier.weight(1.0f),
                style = MaterialTheme.typography.bodyLarge
            )
            // Both lambdas capture this row's request, so a tap acts on the request shown in that
            // row.
            IconButton(
                onClick = { onAccept(request) }
            ) {
                Icon(Icons.Default.Check, contentDescription = "Accept")
            }
            IconButton(
                onClick = { onDecline(request) }
            ) {
                Icon(Icons.Default.Close, contentDescription = "Decline")
            }
        }
    }
}
