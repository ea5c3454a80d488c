/*
 * Builds the main map screen by collecting the view model's state flows and keeping dialog flags
 * and the two map handles in remembered state. Data reaches the map through LaunchedEffects keyed
 * on that data and on mapLibreMap.value, so each one runs again when its data changes and again
 * once the map handle is set. MapViewFactory receives both handles, every source and layer id, and
 * the state that map taps write into. The map fills a Scaffold with the top bar and offline banner
 * above and the rider, recording and leaderboard cards below. Dialogs are drawn after the
 * Scaffold, each gated by its own flag or handled inside its own composable.
 */
package com.jalberen.app.ui.screens.map

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalberen.app.R
import com.jalberen.app.data.model.ActiveRider
import com.jalberen.app.data.model.FriendRequest
import com.jalberen.app.data.model.LeaderboardEntry
import com.jalberen.app.ui.screens.friends.FriendsDialog
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * Each source id goes both to MapViewFactory and to the updater that fills that source, so the two
 * uses must stay the same string.
 */
private const val ROUTES_SOURCE = "routes-source"
private const val ROUTES_LAYER = "routes-layer"
private const val NAV_ROUTE_SOURCE = "nav-route-source"
private const val NAV_ROUTE_LAYER = "nav-route-layer"
private const val MEETING_SOURCE = "meeting-source"
private const val MEETING_LAYER = "meeting-layer"
private const val RIDERS_SOURCE = "riders-source"
private const val RIDERS_LAYER = "riders-layer"

@Composable
fun MapScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToSettings: () -> Unit,
    viewModel: MapViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // These stay as State objects and are handed to helpers unread, so a helper reads the value
    // current when it runs rather than the one from this composition.
    val activeRiders = viewModel.activeRiders.collectAsState()
    val riderRoutes = viewModel.riderRoutes.collectAsState()
    val routeToRider = viewModel.routeToRider.collectAsState()
    val meetingPoints = viewModel.meetingPoints.collectAsState()
    val userLocation = viewModel.userLocation.collectAsState()
    val isTracking = viewModel.isTracking.collectAsState()
    val followedRiderId = viewModel.followedRiderId.collectAsState()
    val currentUserId = viewModel.currentUserId.collectAsState()
    val pendingRequests = viewModel.pendingRequests.collectAsState()
    val isOnline by viewModel.isOnline.collectAsState()
    val selectedRider by viewModel.selectedRider.collectAsState()

    // Both start null and are passed as MutableState to the factory and the updaters; effects
    // keyed on mapLibreMap.value run again when it stops being null.
    val mapView = remember { mutableStateOf<MapView?>(null) }
    val mapLibreMap = remember { mutableStateOf<MapLibreMap?>(null) }
    // Remembered so the flag outlives recompositions and the many reruns of the location effect
    // that receives it.
    val hasCenteredOnUser = remember { mutableStateOf(false) }
    // Shared between the map factory, which gets both, and MeetingPointDialog, which reads them;
    // they only reset when the screen leaves composition.
    val meetingDialogLatLng = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val showMeetingDialog = remember { mutableStateOf(false) }
    // Checked once when the screen first composes; after that only the launcher callback below
    // changes it.
    val hasLocationPermission = remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showFriendsDialog = remember { mutableStateOf(false) }
    val showScoringSheet = remember { mutableStateOf(false) }
    val showActivityDialog = remember { mutableStateOf(false) }
    val showChat = remember { mutableStateOf(false) }
    val chatMessages = viewModel.chatMessages.collectAsState()
    val hasChatMessages = remember { mutableStateOf(false) }
    val unreadDms by viewModel.dmUnreadCounts.collectAsState()
    // Resolved here because stringResource is composable and cannot be called inside the collect
    // lambda of the SOS effect.
    val acknowledged = stringResource(R.string.acknowledge)
    // A plain mutable holder, not Compose state: writes cause no recomposition, and remember keeps
    // the same object, so TokenCollector sees the value it stored on earlier emissions.
    val hadToken = remember { Ref.BooleanRef() }
    val snackbarHostState = remember { SnackbarHostState() }

    // Paused riders are hidden: they show neither a marker nor a route.
    val filteredRiders = activeRiders.value.filter { !it.paused }
    // Searches all riders, not filteredRiders, so a followed rider who has paused still yields a
    // position; it is null when no rider has the followed id.
    val followedRiderLocation = activeRiders.value.find { it.userId == followedRiderId.value }?.let { it.latitude to it.longitude }

    // Only the fine-location result counts, so a user who grants coarse location alone leaves the
    // flag false.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        hasLocationPermission.value = granted[Manifest.permission.ACCESS_FINE_LOCATION] == true
    }
    // Runs once when the screen enters composition and asks for fine and coarse location together.
    LaunchedEffect(Unit) {
        if (!hasLocationPermission.value) {
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }
    // Keyed on the lifecycle owner, so the MapView's lifecycle wiring is disposed and rebuilt if
    // the owner changes.
    DisposableEffect(lifecycleOwner, effect = MapLifecycleEffect(lifecycleOwner, mapView))
    // The filter keeps the same rider objects, so an unchanged flow value gives an equal list and
    // does not restart the effect; a pause, a move or the map becoming ready does. The effect's
    // own scope is passed to the updater.
    LaunchedEffect(filteredRiders, mapLibreMap.value) {
        RiderMarkersUpdater(filteredRiders, context, RIDERS_SOURCE, mapLibreMap, currentUserId)(this)
    }
    // Keyed on filteredRiders as well as the routes, so pausing a rider redraws the routes even
    // when riderRoutes has not changed.
    LaunchedEffect(riderRoutes.value, filteredRiders, mapLibreMap.value) {
        RiderRoutesUpdater(ROUTES_SOURCE, mapLibreMap, riderRoutes, filteredRiders)(this)
    }
    LaunchedEffect(routeToRider.value, mapLibreMap.value) { updateNavRouteSource(NAV_ROUTE_SOURCE, mapLibreMap, routeToRider) }
    // Rebuilt on every user location change as well as on meeting point changes, since the user
    // location is passed to the updater.
    LaunchedEffect(meetingPoints.value, userLocation.value, mapLibreMap.value) {
        MeetingSourceUpdater(MEETING_SOURCE, mapLibreMap, meetingPoints, context, userLocation)(this)
    }
    // Runs on each location fix; the centering flag, tracking state and followed id are passed so
    // the helper can decide whether to move the camera.
    LaunchedEffect(userLocation.value, mapLibreMap.value) {
        centerOnUserLocationOnce(mapLibreMap, userLocation, hasCenteredOnUser, isTracking, followedRiderId)
    }
    // Keyed only on isTracking; the helper gets userLocation as State, so it can read new fixes
    // without this effect restarting.
    LaunchedEffect(isTracking.value) { centerOnUserLocationWhileTracking(isTracking, mapLibreMap, userLocation) }
    // The pair changes each time the followed rider moves, so the effect restarts per move; it
    // receives null once nobody is followed.
    LaunchedEffect(followedRiderLocation) { centerOnFollowedRider(followedRiderLocation, mapLibreMap) }
    LaunchedEffect(Unit) { collectCenterOnMe(viewModel, mapLibreMap, userLocation) }
    // showSnackbar suspends until the snackbar goes away, so errors and SOS acknowledgements are
    // shown one at a time and later emissions wait in their collectors.
    LaunchedEffect(Unit) { viewModel.errorMessage.collect(SnackbarMessageCollector(snackbarHostState)) }
    // Shown as "SOS: <username> — " followed by the acknowledge string captured above.
    LaunchedEffect(Unit) { viewModel.sosAcknowledgements.collect { snackbarHostState.showSnackbar("SOS: ${it.username} — $acknowledged") } }
    // Recomputed whenever the chat message list changes; the result only drives the badge dot on
    // the chat button.
    LaunchedEffect(chatMessages.value) { hasChatMessages.value = PositiveCountCheck()(ChatMessageCount(chatMessages)()) }
    // A token that disappears (logout elsewhere, or cleared) sends the user back to login.
    LaunchedEffect(Unit) { viewModel.tokenFlow.collect(TokenCollector(hadToken, onNavigateToLogin)) }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The factory builds the map once; later data reaches it through the effects above,
            // not by recreating the view.
            AndroidView(
                factory = MapViewFactory(
                    mapView, mapLibreMap,
                    ROUTES_SOURCE, ROUTES_LAYER, NAV_ROUTE_SOURCE, NAV_ROUTE_LAYER,
                    MEETING_SOURCE, MEETING_LAYER, RIDERS_SOURCE, RIDERS_LAYER,
                    viewModel, activeRiders, meetingDialogLatLng, showMeetingDialog, hasLocationPermission,
                ),
                modifier = Modifier.fillMaxSize(),
            )
            Column(Modifier.align(Alignment.TopCenter).fillMaxWidth()) {
                if (!isOnline) OfflineBanner()
                // Excludes paused riders and the current user: for example four riders with one
                // paused and one being the current user gives a count of 2.
                TopBar(
                    riderCount = filteredRiders.count { it.userId != currentUserId.value },
                    pendingRequests = pendingRequests,
                    onFriends = ShowFriendsDialogAction(showFriendsDialog),
                    onSettings = onNavigateToSettings,
                    onLogout = { showLogoutDialog.value = true },
                    onChat = { showChat.value = true },
                    hasChatMessages = hasChatMessages.value,
                    onMessages = viewModel::toggleConversations,
                    unreadMessages = unreadDms.values.sum(),
                )
                // Centred under the top bar, inside the same top column.
                ReactionOverlay(viewModel, Modifier.align(Alignment.CenterHorizontally).padding(8.dp))
            }
            // Bottom controls stack upward: SOS and centre button, meeting points, the selected
            // rider, recording, then the leaderboard.
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(8.dp), horizontalAlignment = Alignment.End) {
                Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    SosButton(viewModel)
                    FloatingActionButton(onClick = viewModel::centerOnMe) {
                        Icon(Icons.Default.MyLocation, stringResource(R.string.center_on_me))
                    }
                }
                MeetingPointsCard(viewModel)
                // The panel exists only while a rider is selected.
                selectedRider?.let { RiderPanel(it, viewModel) }
                RecordingPanel(viewModel, showActivityDialog)
                LeaderboardCard(viewModel, ShowScoringSheet(showScoringSheet))
            }
        }
    }

    // Dismissing the dialog and pressing Cancel both go through DismissLogoutDialog; only the
    // confirm button runs LogoutAction.
    if (showLogoutDialog.value) {
        AlertDialog(
            onDismissRequest = DismissLogoutDialog(showLogoutDialog),
            title = { Text(stringResource(R.string.logout)) },
            text = { Text(stringResource(R.string.logout_confirmation)) },
            confirmButton = {
                TextButton(onClick = LogoutAction(viewModel, onNavigateToLogin, showLogoutDialog)) {
                    Text(stringResource(R.string.logout_action))
                }
            },
            dismissButton = { TextButton(onClick = DismissLogoutDialog(showLogoutDialog)) { Text(stringResource(R.string.cancel)) } },
        )
    }
    if (showFriendsDialog.value) {
        // The dialog is given the repository held by the view model, so friend actions go through
        // the same instance.
        FriendsDialog(friendsRepository = viewModel.friendsRepository, onDismiss = { showFriendsDialog.value = false })
    }
    if (showScoringSheet.value) ScoringDialog(onDismiss = { showScoringSheet.value = false })
    if (showChat.value) GroupChatDialog(viewModel, onDismiss = { showChat.value = false })
    // These three are called on every composition; whether each shows anything is decided by the
    // state they read.
    DirectMessagesDialogs(viewModel)
    MeetingPointDialog(viewModel, meetingDialogLatLng, showMeetingDialog)
    SosAlertDialog(viewModel)
}

/**
 * The start time is captured when the banner enters composition, so going offline again after
 * being online starts the count from zero.
 */
@Composable
private fun OfflineBanner() {
    val since = remember { System.currentTimeMillis() }
    val now = remember { mutableLongStateOf(since) }
    // Ticks every 30 s and stops when the banner leaves composition; the minutes shown can lag by
    // up to 30 s.
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            now.longValue = System.currentTimeMillis()
        }
    }
    Column(Modifier.fillMaxWidth().background(Color(0xFFB71C1C)).padding(8.dp)) {
        Text(stringResource(R.string.offline_description), color = Color.White)
        // Whole minutes, rounded down: 95 s offline gives (95000) / 60000 = 1, shown as "1 min".
        Text(
            stringResource(R.string.offline_duration, "${(now.longValue - since) / 60_000} min"),
            color = Color.White,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun TopBar(
    riderCount: Int,
    pendingRequests: State<List<FriendRequest>>,
    onFriends: () -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit,
    onChat: () -> Unit,
    hasChatMessages: Boolean,
    onMessages: () -> Unit,
    unreadMessages: Int,
) {
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Two lines at most, cut with an ellipsis, so a long count text does not push the buttons
        // off the row.
        Text(
            if (riderCount > 0) stringResource(R.string.active_riders_count, riderCount) else stringResource(R.string.no_riders_nearby),
            modifier = Modifier.weight(1f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
        )
        IconButton(onClick = onFriends) {
            // The badge lambda's receiver scope is passed straight into FriendBadgeContent.
            BadgedBox(badge = { FriendBadgeContent(pendingRequests)(this) }) {
                Icon(Icons.Default.Group, stringResource(R.string.friends_action))
            }
        }
        IconButton(onClick = onChat) {
            BadgedBox(badge = { if (hasChatMessages) Badge() }) { Icon(Icons.Default.Forum, stringResource(R.string.chat_action)) }
        }
        IconButton(onClick = onMessages) {
            // The number is the sum of unread counts over all conversations; no badge is shown at
            // zero.
            BadgedBox(badge = { if (unreadMessages > 0) Badge { Text("$unreadMessages") } }) {
                Icon(Icons.Default.Email, stringResource(R.string.messages))
            }
        }
        IconButton(onClick = onSettings) { Icon(Icons.Default.Settings, stringResource(R.string.settings_action)) }
        IconButton(onClick = onLogout) { Icon(Icons.Default.Logout, stringResource(R.string.logout_action)) }
    }
}

/**
 * Shows the rider's name and speed, social actions, follow and navigate toggles, and a friend
 * request button.
 */
@Composable
private fun RiderPanel(rider: ActiveRider, viewModel: MapViewModel) {
    val followedRiderId by viewModel.followedRiderId.collectAsState()
    val navigateToRiderId by viewModel.navigateToRiderId.collectAsState()
    val friendIds by viewModel.friendIds.collectAsState()
    val sentRequests by viewModel.sentFriendRequestUserIds.collectAsState()
    Card(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(rider.username, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // Speed is multiplied by 3.6 for km/h: 5.0 becomes "18.0 km/h"; nothing is shown
                // when speed is null.
                rider.speed?.let { Text(String.format(Locale.US, "%.1f km/h", it * 3.6f)) }
                // Following and navigation are stopped before the selection is cleared.
                TextButton(onClick = {
                    StopFollowingAndNavigatingAction(viewModel)()
                    viewModel.selectRider(null)
                }) { Text(stringResource(R.string.close_action)) }
            }
            RiderSocialActions(rider, viewModel)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The same call serves follow and unfollow; only the label changes, by comparing
                // the followed id with this rider.
                OutlinedButton(onClick = { viewModel.followRider(rider) }) {
                    Text(stringResource(if (followedRiderId == rider.userId) R.string.unfollow else R.string.follow))
                }
                OutlinedButton(onClick = { viewModel.navigateToRider(rider) }) {
                    Text(stringResource(if (navigateToRiderId == rider.userId) R.string.stop_route else R.string.navigate))
                }
                // Hidden once the rider is a friend or a request to them has already been sent.
                if (rider.userId !in friendIds && rider.userId !in sentRequests) {
                    Button(onClick = { viewModel.sendFriendRequest(rider.userId, rider.username) }) {
                        Text(stringResource(R.string.add_friend))
                    }
                }
            }
        }
    }
}

@Composable
private fun LeaderboardCard(viewModel: MapViewModel, onHowScoringWorks: () -> Unit) {
    val leaderboard by viewModel.leaderboard.collectAsState()
    val previousWinner by viewModel.previousWinner.collectAsState()
    val friendsOnly by viewModel.leaderboardFriendsOnly.collectAsState()
    // Starts collapsed and resets to collapsed if the card leaves composition.
    val expanded = remember { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(Modifier.fillMaxWidth().clickable(onClick = ExpandedToggleInRow(expanded)), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.weekly_leaderboard), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                IconButton(onClick = ExpandedToggle(expanded)) {
                    Icon(
                        if (expanded.value) Icons.Default.ExpandMore else Icons.Default.ExpandLess,
                        stringResource(if (expanded.value) R.string.collapse else R.string.expand),
                    )
                }
            }
            if (expanded.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Each chip toggles only when it is not already selected, so tapping the
                    // selected chip does nothing.
                    val toggle = FriendsOnlyToggle(viewModel::toggleLeaderboardFriendsOnly)
                    FilterChip(selected = !friendsOnly, onClick = { if (friendsOnly) toggle() }, label = { Text(stringResource(R.string.scope_all)) })
                    FilterChip(selected = friendsOnly, onClick = { if (!friendsOnly) toggle() }, label = { Text(stringResource(R.string.scope_friends)) })
                    TextButton(onClick = onHowScoringWorks) { Text(stringResource(R.string.how_scoring_works)) }
                }
                previousWinner?.let {
                    Text("🏆 ${stringResource(R.string.last_week_winner)}: ${it.username} (${it.points.formatPoints()})", fontWeight = FontWeight.Bold)
                }
                if (leaderboard.isEmpty()) {
                    Text(stringResource(if (friendsOnly) R.string.no_friends_ridden else R.string.no_rides_this_week))
                } else {
                    // The height cap keeps a long leaderboard scrolling inside the card; ranks
                    // start at 1 from list order.
                    LazyColumn(Modifier.heightIn(max = 200.dp)) {
                        itemsIndexed(leaderboard) { index, entry -> LeaderboardRow(index + 1, entry) }
                    }
                }
            }
        }
    }
}

@Composable
private fun LeaderboardRow(rank: Int, entry: LeaderboardEntry) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text("$rank.", modifier = Modifier.padding(end = 8.dp))
        Text(entry.username, modifier = Modifier.weight(1f))
        Text(formatDistance(entry.distanceMeters), modifier = Modifier.padding(end = 8.dp))
        Text(entry.points.formatPoints(), fontWeight = FontWeight.Bold)
    }
}

/**
 * Locale.US keeps the decimal point a dot on every device: 12.34 becomes "12.3".
 */
private fun Double.formatPoints() = String.format(Locale.US, "%.1f", this)

/**
 * Static text only; the single button and dismissing both call onDismiss.
 */
@Composable
private fun ScoringDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.how_scoring_works)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(stringResource(R.string.scoring_rules_desc))
                Text(stringResource(R.string.cycling_points))
                Text(stringResource(R.string.running_points))
                Text(stringResource(R.string.walking_points))
                Text(stringResource(R.string.scoring_rationale), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.leaderboard_reset_info), style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
    )
}
