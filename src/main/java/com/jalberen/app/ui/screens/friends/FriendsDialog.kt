package com.jalberen.app.ui.screens.friends

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalberen.app.R
import com.jalberen.app.data.model.FriendRequest
import com.jalberen.app.data.model.FriendUser
import com.jalberen.app.data.repository.FriendsRepository
import kotlinx.coroutines.launch

// ─── Friends dialog ──────────────────────────────────────────────────────────

@Composable
fun FriendsDialog(
    friendsRepository: FriendsRepository,
    onDismiss:         () -> Unit,
) {
    val friends       by friendsRepository.friends.collectAsState()
    val pending       by friendsRepository.pendingRequests.collectAsState()
    val searchResults by friendsRepository.searchResults.collectAsState()
    val scope         = rememberCoroutineScope()

    // Tab indices map to the branches below: 0 shows friends, 1 shows pending requests, 2 shows
    // search. Any new tab needs both a Tab entry and a matching branch.
    var selectedTab  by remember { mutableIntStateOf(0) }
    val searchQuery  = remember { mutableStateOf("") }

    // Refresh on open
    LaunchedEffect(Unit) {
        friendsRepository.refreshFriends()
        friendsRepository.refreshPendingRequests()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton    = {},
        dismissButton    = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
        title = { Text(stringResource(R.string.friends)) },
        text  = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Tabs
                TabRow(selectedTabIndex = selectedTab) {
                    Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 },
                        text = { Text(stringResource(R.string.friends)) })
                    Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 },
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(stringResource(R.string.requests))
                                if (pending.isNotEmpty()) {
                                    Spacer(Modifier.width(4.dp))
                                    // The badge shows the pending count, e.g. 3 requests gives
                                    // "3". It is left out entirely when there are none.
                                    Badge { Text("${pending.size}") }
                                }
                            }
                        })
                    Tab(selected = selectedTab == 2, onClick = { selectedTab = 2 },
                        text = { Text(stringResource(R.string.search)) })
                }

                Spacer(Modifier.height(12.dp))

                // Each action launches in the dialog's scope. Lists update only through the
                // repository's flows collected above, never directly from here.
                when (selectedTab) {
                    0 -> FriendsTab(
                        friends = friends,
                        onRemove = { id -> scope.launch { friendsRepository.removeFriend(id) } }
                    )
                    1 -> RequestsTab(
                        requests = pending,
                        onAccept  = FriendsDialogAcceptAction(scope, friendsRepository),
                        onDecline = { id -> scope.launch { friendsRepository.declineRequest(id) } }
                    )
                    2 -> SearchTab(
                        query          = searchQuery.value,
                        onQueryChange  = FriendsDialogSearchAction(scope, searchQuery, friendsRepository),
                        results        = searchResults,
                        friends        = friends,
                        onSendRequest  = FriendsDialogSendRequestAction(scope, friendsRepository)
                    )
                }
            }
        }
    )
}

// ─── Tabs ────────────────────────────────────────────────────────────────────

@Composable
private fun FriendsTab(
    friends:  List<FriendUser>,
    onRemove: (String) -> Unit,
) {
    if (friends.isEmpty()) {
        Text(
            text = stringResource(R.string.no_friends_yet),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    } else {
        // The height is fixed at 300dp, so a long list scrolls inside it.
        LazyColumn(modifier = Modifier.height(300.dp)) {
            items(friends.size) { index ->
                FriendsTabItem(friends, onRemove)(this, index)
                HorizontalDivider()
            }
        }
    }
}

@Composable
internal fun FriendItem(
    friend:   FriendUser,
    onRemove: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar with the username's initial
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(MaterialTheme.colorScheme.primary, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // This takes the first character of the username, uppercased, e.g. "alice" gives "A".
            // The username must not be empty, because first() throws on an empty string.
            Text(
                friend.username.first().uppercaseChar().toString(),
                color = Color.White, fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1 lets the name take the remaining width, which pushes the remove button to the
        // end of the row.
        Text(friend.username, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        IconButton(onClick = onRemove) {
            Icon(Icons.Default.PersonRemove, stringResource(R.string.remove_friend), tint = Color.Red.copy(alpha = 0.7f))
        }
    }
}

/**
 * Request ids are Long, while friend and user ids are String, so the callbacks here have different
 * types from the other tabs.
 */
@Composable
private fun RequestsTab(
    requests:  List<FriendRequest>,
    onAccept:  (Long) -> Unit,
    onDecline: (Long) -> Unit,
) {
    if (requests.isEmpty()) {
        Text(
            text = stringResource(R.string.no_pending_requests),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    } else {
        LazyColumn(modifier = Modifier.height(300.dp)) {
            items(requests) { req ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(req.requesterUsername, style = MaterialTheme.typography.bodyLarge)
                        Text(stringResource(R.string.wants_to_be_friends),
                            style  = MaterialTheme.typography.bodySmall,
                            color  = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    IconButton(onClick = { onAccept(req.id) }) {
                        Icon(Icons.Default.Check, stringResource(R.string.accept), tint = Color(0xFF4CAF50))
                    }
                    IconButton(onClick = { onDecline(req.id) }) {
                        Icon(Icons.Default.Close, stringResource(R.string.decline), tint = Color.Red.copy(alpha = 0.7f))
                    }
                }
                HorizontalDivider()
            }
        }
    }
}

@Composable
private fun SearchTab(
    query:         String,
    onQueryChange: (String) -> Unit,
    results:       List<FriendUser>,
    friends:       List<FriendUser>,
    onSendRequest: (String) -> Unit,
) {
    // This is built as a set so each result row's membership check does not scan the friends list.
    val friendIds    = friends.map { it.id }.toSet()
    // These sent marks live only while this tab stays in composition. Switching to another tab and
    // back starts again from an empty set.
    val sentRequests = remember { mutableStateOf<Set<String>>(emptySet()) }
    val scope        = rememberCoroutineScope()

    Column {
        OutlinedTextField(
            value         = query,
            onValueChange = onQueryChange,
            modifier      = Modifier.fillMaxWidth(),
            placeholder   = { Text(stringResource(R.string.search_by_username)) },
            leadingIcon   = { Icon(Icons.Default.Search, null) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            singleLine    = true
        )

        Spacer(Modifier.height(8.dp))

        // The "not found" text appears only when there are no results and the query has at least 2
        // characters. With a shorter query, an empty list is shown instead.
        if (results.isEmpty() && query.length >= 2) {
            Text(
                stringResource(R.string.no_users_found),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            LazyColumn(modifier = Modifier.height(250.dp)) {
                items(results) { user ->
                    val isFriend      = user.id in friendIds
                    // This is true only for ids sent from this tab instance. It is not read from
                    // the repository.
                    val requestSent   = user.id in sentRequests.value

                    Row(
                        modifier          = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(user.username, modifier = Modifier.weight(1f),
                             style = MaterialTheme.typography.bodyLarge)
                        // Order matters here. An existing friend always shows as already friends,
                        // even if a request was also sent. A click sends the request by username and
                        // records the id locally, so the button becomes "request sent" whatever the
                        // request's outcome.
                        when {
                            isFriend -> Text(stringResource(R.string.already_friends),
                                style = MaterialTheme.typography.bodySmall,
                                color = Color(0xFF4CAF50))
                            requestSent -> Text(stringResource(R.string.request_sent),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                            else -> Button(
                                onClick  = SendRequestClick(onSendRequest, user, sentRequests),
                                modifier = Modifier.height(32.dp).padding(horizontal = 0.dp)
                            ) {
                                Text(stringResource(R.string.add_friend),
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}
