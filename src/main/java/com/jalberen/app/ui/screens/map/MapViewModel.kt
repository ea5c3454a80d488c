/*
 * Holds the screen state for the live map of active riders and passes user actions on to the
 * repositories. Some repository flows are exposed as they are. Others are collected in the init
 * block by collector objects that are handed this view model. Private or internal MutableStateFlow
 * and MutableSharedFlow fields are written here and exposed read-only. startTracking and
 * stopTracking drive each session and also start and stop LocationTrackingService, so the
 * counters, pause state and Strava state only describe one session when they are reset at start.
 * Two endless loops poll every 10 s and 30 s, and the socket opened in init is closed on logout or
 * when the view model is cleared.
 */
package com.jalberen.app.ui.screens.map

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationServices
import com.jalberen.app.data.local.NetworkMonitor
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.data.model.ActiveRider
import com.jalberen.app.data.model.DMMessage
import com.jalberen.app.data.model.LeaderboardEntry
import com.jalberen.app.data.model.ReactionEvent
import com.jalberen.app.data.model.RecentActivity
import com.jalberen.app.data.model.SOSAcknowledgement
import com.jalberen.app.data.model.SOSAlert
import com.jalberen.app.data.repository.AuthRepository
import com.jalberen.app.data.repository.FriendsRepository
import com.jalberen.app.data.repository.LeaderboardRepository
import com.jalberen.app.data.repository.StravaRepository
import com.jalberen.app.data.repository.TrackingRepository
import com.jalberen.app.service.LocationTrackingService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Hilt builds this through constructor injection. The Application also serves as the Context for
 * location, services and image uploads. trackingRepository and friendsRepository are not private,
 * so other code can reach them through this view model.
 */
@HiltViewModel
class MapViewModel @Inject constructor(
    private val application: Application,
    internal val trackingRepository: TrackingRepository,
    private val authRepository: AuthRepository,
    val friendsRepository: FriendsRepository,
    private val tokenManager: TokenManager,
    private val networkMonitor: NetworkMonitor,
    private val leaderboardRepository: LeaderboardRepository,
    private val stravaRepository: StravaRepository,
) : AndroidViewModel(application) {

    val tokenFlow = tokenManager.tokenFlow

    /**
     * Started eagerly in viewModelScope with "" as the initial value, so currentUsername.value can
     * be read at once, before TokenManager emits, and it stays live until the view model is
     * cleared.
     */
    val currentUsername = NullToEmptyUsernameFlow(tokenManager.usernameFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    /**
     * Uses the same eager pattern. The leaderboard filter below also reads this id, so it sees ""
     * until the stored id arrives.
     */
    val currentUserId = NullToEmptyUserIdFlow(tokenManager.userIdFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    val isOnline = networkMonitor.isOnline

    // ── Riders ───────────────────────────────────────────────────────────────
    val activeRiders = trackingRepository.activeRiders
    val connectionState = trackingRepository.connectionState

    // ── Tracking state ────────────────────────────────────────────────────────
    internal val _isTracking = MutableStateFlow(false)
    /**
     * True from startTracking until stopTracking; refreshOwnRoute only polls while it is true.
     */
    val isTracking: StateFlow<Boolean> = _isTracking.asStateFlow()

    /**
     * Kept from the last startTracking call; distanceThreshold maps it to a minimum spacing
     * between recorded points. Being internal, other code in the same module can read or change
     * it.
     */
    internal var _activityType: String = "bike"

    /**
     * Set by the pause action and by autopause; incrementTrackingDuration stops counting while it
     * is true.
     */
    internal val _isPaused = MutableStateFlow(false)
    val isPaused: StateFlow<Boolean> = _isPaused.asStateFlow()

    // Autopause state comes directly from TrackingRepository
    val isAutopaused = trackingRepository.isAutopaused

    /**
     * Changed only by incrementTrackingDuration and zeroed by startTracking; stopTracking reads it
     * to decide on the Strava prompt.
     */
    private val _trackingDurationSeconds = MutableStateFlow(0L)
    val trackingDurationSeconds: StateFlow<Long> = _trackingDurationSeconds.asStateFlow()

    internal val _currentSpeedKmh = MutableStateFlow(0f)
    val currentSpeedKmh: StateFlow<Float> = _currentSpeedKmh.asStateFlow()

    /**
     * Zeroed by startTracking but not by stopTracking, so the last session's maximum stays visible
     * after it ends.
     */
    internal val _maxSpeedKmh = MutableStateFlow(0f)
    val maxSpeedKmh: StateFlow<Float> = _maxSpeedKmh.asStateFlow()

    /**
     * Metres gathered in the current session, zeroed by startTracking; together with the duration
     * it decides whether the Strava sheet appears.
     */
    internal val _totalDistanceMeters = MutableStateFlow(0.0)
    val totalDistanceMeters: StateFlow<Double> = _totalDistanceMeters.asStateFlow()


    // Tracks the last recorded location for distance filtering
    internal var _lastLocationForDistance: UserLocation? = null

    // ── Map/location state ────────────────────────────────────────────────────
    private val _selectedRider = MutableStateFlow<ActiveRider?>(null)
    val selectedRider: StateFlow<ActiveRider?> = _selectedRider.asStateFlow()

    /**
     * First set by fetchInitialLocation, and only while it is still null. triggerSOS and the route
     * fetch return early while it is null, and startTracking then passes null coordinates.
     */
    internal val _userLocation = MutableStateFlow<UserLocation?>(null)
    val userLocation: StateFlow<UserLocation?> = _userLocation.asStateFlow()

    /**
     * Routes keyed by id; refreshOwnRoute stores the current session's points under its session
     * id. Each update assigns a new map, so collectors see the change.
     */
    internal val _riderRoutes = MutableStateFlow<Map<String, List<UserLocation>>>(emptyMap())
    val riderRoutes: StateFlow<Map<String, List<UserLocation>>> = _riderRoutes.asStateFlow()

    /**
     * followRider toggles it; stopFollowing and centerOnMe clear it.
     */
    private val _followedRiderId = MutableStateFlow<String?>(null)
    val followedRiderId: StateFlow<String?> = _followedRiderId.asStateFlow()

    /**
     * Non-null means route guidance to that rider is on; the 30 s loop only fetches again while it
     * is set.
     */
    private val _navigateToRiderId = MutableStateFlow<String?>(null)
    val navigateToRiderId: StateFlow<String?> = _navigateToRiderId.asStateFlow()

    /**
     * Empty when not navigating or when the routing request failed.
     */
    private val _routeToRider = MutableStateFlow<List<UserLocation>>(emptyList())
    val routeToRider: StateFlow<List<UserLocation>> = _routeToRider.asStateFlow()

    // ── Chat ──────────────────────────────────────────────────────────────────
    val chatMessages = trackingRepository.chatMessages
    val typingUsers = trackingRepository.typingUsers

    // ── Reactions ─────────────────────────────────────────────────────────────
    internal val _incomingReaction = MutableSharedFlow<ReactionEvent>(extraBufferCapacity = 8)
    /**
     * The underlying flow has no replay and a buffer of 8. emit only suspends once 8 reactions
     * wait on a slow collector, and reactions emitted while nothing collects are lost.
     */
    val incomingReaction = _incomingReaction.asSharedFlow()

    /**
     * Filled from the repository's reactionDisplay stream, apart from incomingReaction, under the
     * same buffer rules.
     */
    internal val _displayReaction = MutableSharedFlow<ReactionEvent>(extraBufferCapacity = 8)
    val displayReaction = _displayReaction.asSharedFlow()

    // ── Meeting points ────────────────────────────────────────────────────────
    val meetingPoints = trackingRepository.meetingPoints

    // ── SOS ───────────────────────────────────────────────────────────────────
    internal val _activeSosAlert = MutableStateFlow<SOSAlert?>(null)
    /**
     * Only one alert is kept. An sosCancelled event clears it only for the matching user, while
     * acknowledgeSOS and dismissSosAlert clear it at once.
     */
    val activeSosAlert: StateFlow<SOSAlert?> = _activeSosAlert.asStateFlow()
    /**
     * Tracks this user's own SOS. triggerSOS sets it only when a location is known, and cancelSOS
     * clears it.
     */
    private val _isSosActive = MutableStateFlow(false)
    val isSosActive: StateFlow<Boolean> = _isSosActive.asStateFlow()
    /**
     * Holds up to 4 buffered acknowledgements; beyond that, emit suspends the emitter until the UI
     * catches up.
     */
    internal val _sosAcknowledgements = MutableSharedFlow<SOSAcknowledgement>(extraBufferCapacity = 4)
    val sosAcknowledgements = _sosAcknowledgements.asSharedFlow()

    // ── DM (Direct Messages) ──────────────────────────────────────────────────
    val dmMessages = trackingRepository.dmMessages

    internal val _dmPartnerId = MutableStateFlow<String?>(null)  // non-null = chat open
    val dmPartnerId: StateFlow<String?> = _dmPartnerId.asStateFlow()

    private val _dmPartnerName = MutableStateFlow("")
    val dmPartnerName: StateFlow<String> = _dmPartnerName.asStateFlow()

    /**
     * A buffer of 16 lets bursts of incoming DMs be emitted without suspending the emitter.
     */
    internal val _dmIncoming = MutableSharedFlow<DMMessage>(extraBufferCapacity = 16)
    val dmIncoming = _dmIncoming.asSharedFlow()

    // Unread counts: userId → count (cleared when chat is opened)
    internal val _dmUnreadCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val dmUnreadCounts: StateFlow<Map<String, Int>> = _dmUnreadCounts.asStateFlow()

    // Username map for DM conversations list
    internal val _dmUsernames = MutableStateFlow<Map<String, String>>(emptyMap())
    val dmUsernames: StateFlow<Map<String, String>> = _dmUsernames.asStateFlow()

    // Whether the conversations list overlay is open
    private val _showConversations = MutableStateFlow(false)
    val showConversations: StateFlow<Boolean> = _showConversations.asStateFlow()

    // ── Strava ────────────────────────────────────────────────────────────────
    // Session ID of the current or last tracking session
    internal val _lastSessionId = MutableStateFlow<String?>(null)
    /**
     * uploadToStrava and refreshOwnRoute do nothing while it is null.
     */
    val lastSessionId: StateFlow<String?> = _lastSessionId.asStateFlow()

    /**
     * startTracking and dismissStravaSheet reset it to Idle. uploadToStrava moves it to Syncing
     * and then to Success, NotLinked or Error.
     */
    private val _stravaSyncState = MutableStateFlow<StravaSyncState>(StravaSyncState.Idle)
    val stravaSyncState: StateFlow<StravaSyncState> = _stravaSyncState.asStateFlow()

    // Show Strava upload prompt after tracking session ends
    private val _showStravaSheet = MutableStateFlow(false)
    /**
     * Only stopTracking sets it, and only when the session passes the time and distance minimums.
     */
    val showStravaSheet: StateFlow<Boolean> = _showStravaSheet.asStateFlow()

    // Activity history
    private val _showActivityHistory = MutableStateFlow(false)
    val showActivityHistory: StateFlow<Boolean> = _showActivityHistory.asStateFlow()

    /**
     * Replaced whole by loadRecentActivities; a failed load leaves it empty rather than stale.
     */
    private val _recentActivities = MutableStateFlow<List<RecentActivity>>(emptyList())
    val recentActivities: StateFlow<List<RecentActivity>> = _recentActivities.asStateFlow()

    private val _activitiesLoading = MutableStateFlow(false)
    val activitiesLoading: StateFlow<Boolean> = _activitiesLoading.asStateFlow()

    // Per-session sync state for activity history list (sessionId sync in progress)
    private val _syncingSessionId = MutableStateFlow<String?>(null)
    /**
     * Holds one id at a time. Starting a second sync overwrites it, and whichever sync finishes
     * first clears it.
     */
    val syncingSessionId: StateFlow<String?> = _syncingSessionId.asStateFlow()

    // ── Leaderboard ───────────────────────────────────────────────────────────
    private val _leaderboardFriendsOnly = MutableStateFlow(false)
    val leaderboardFriendsOnly: StateFlow<Boolean> = _leaderboardFriendsOnly.asStateFlow()

    /**
     * Flips the friends-only switch, which the combined leaderboard below picks up and recomputes.
     */
    fun toggleLeaderboardFriendsOnly() {
        _leaderboardFriendsOnly.value = !_leaderboardFriendsOnly.value
    }

    // ── Friends ───────────────────────────────────────────────────────────────
    val friendIds: StateFlow<Set<String>> = FriendIdsFlow(friendsRepository.friends)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Recomputed whenever the raw list, the friends-only switch, the friend ids or the current
     * user id emits, and filterLeaderboard receives all four. Because it starts eagerly with an
     * empty list, the UI sees an empty list until the first combined result.
     */
    val leaderboard: StateFlow<List<LeaderboardEntry>> = combine(
        leaderboardRepository.leaderboard,
        _leaderboardFriendsOnly,
        friendIds,
        currentUserId
    ) { list, friendsOnly, ids, myId ->
        filterLeaderboard(list, friendsOnly, ids, myId)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val previousWinner = leaderboardRepository.previousWinner

    // Users to whom we already sent a request in this session — hides the + button immediately
    private val _sentFriendRequestUserIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Only grows during the view model's life, and entries are rider ids, not usernames.
     */
    val sentFriendRequestUserIds: StateFlow<Set<String>> = _sentFriendRequestUserIds.asStateFlow()

    /**
     * riderId is marked as requested only when sendRequest reports success. The friends list is
     * refreshed either way, so it updates even after a failed request.
     */
    fun sendFriendRequest(riderId: String, username: String) {
        viewModelScope.launch {
            val result = friendsRepository.sendRequest(username)
            if (result.isSuccess) {
                _sentFriendRequestUserIds.value = _sentFriendRequestUserIds.value + riderId
            }
            friendsRepository.refreshFriends()
        }
    }

    val pendingRequests = friendsRepository.pendingRequests

    // Errors surfaced to the UI
    internal val _errorMessage = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /**
     * Buffer of 8. With no replay, errors emitted while the UI isn't collecting are lost.
     */
    val errorMessage = _errorMessage.asSharedFlow()

    /**
     * Runs once at construction: it connects the socket and subscribes to riders, then launches
     * every observer in viewModelScope. Each observer and both polling loops run until the view
     * model is cleared.
     */
    init {
        connectSocket()
        fetchInitialLocation()
        observeTrackingLocation()
        observeTrackingSpeed()
        observeActiveRiders()
        refreshRouteWhileNavigating()
        observeReactions()
        observeSOS()
        observeDM()
        loadFriendsData()
        observeSocketErrors()
        loadLeaderboard()
        observeTrackingSession()
        observeAutopause()
        refreshOwnRoute()
    }

    // ── Connection ───────────────────────────────────────────────────────────

    private fun connectSocket() {
        trackingRepository.connect()
        trackingRepository.subscribeToRiders()
    }

    // ── Location ─────────────────────────────────────────────────────────────

    @SuppressLint("MissingPermission")
    private fun fetchInitialLocation() {
        // A one-shot read of the fused provider's cached fix, used to place the user before
        // tracking runs. lastLocation may yield null, and then nothing is set. Without location
        // permission the call throws SecurityException, which is swallowed here.
        try {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)
            // The null check on _userLocation stops this older cached fix from overwriting a newer
            // position that arrived in the meantime.
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null && _userLocation.value == null) {
                    _userLocation.value = UserLocation(location.latitude, location.longitude)
                    // The same fix is handed to the repository as a passive location, apart from
                    // any tracking session.
                    trackingRepository.emitPassiveLocation(location.latitude, location.longitude)
                }
            }
        } catch (e: SecurityException) {
            // permission not yet granted
        }
    }

    private fun observeTrackingLocation() {
        viewModelScope.launch {
            // Each tracked location goes to a collector bound to this view model, and the
            // collection lives as long as viewModelScope does.
            trackingRepository.currentUserLocation.collect(TrackingLocationCollector(this@MapViewModel))
        }
    }

    /**
     * Filtering constants and geometry helpers that need no view model instance.
     */
    companion object {
        /** Ignore GPS fixes with accuracy worse than this (meters). */
        const val MAX_ACCURACY_METERS = 20f

        /** Activity-specific min distance between recorded route points (meters). */
        fun distanceThreshold(activityType: String): Double = when (activityType) {
            "bike" -> 10.0
            "run"  -> 5.0
            else   -> 3.0
        }

        /**
         * Great-circle distance in metres by the haversine formula, with r as Earth's mean radius
         * in metres. Example: two points 0.001° of latitude apart on one meridian give dLat ≈
         * 1.745e-5 rad and a distance of about 6,371,000 × 1.745e-5 ≈ 111 m.
         */
        fun haversineDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val r = 6_371_000.0
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = kotlin.math.sin(dLat / 2) * kotlin.math.sin(dLat / 2) +
                    kotlin.math.cos(Math.toRadians(lat1)) * kotlin.math.cos(Math.toRadians(lat2)) *
                    kotlin.math.sin(dLng / 2) * kotlin.math.sin(dLng / 2)
            // atan2(√a, √(1−a)) gives half the central angle and stays stable for very small
            // distances; multiplying by 2r turns the angle into metres.
            return r * 2 * kotlin.math.atan2(kotlin.math.sqrt(a), kotlin.math.sqrt(1 - a))
        }
    }

    private fun observeTrackingSpeed() {
        viewModelScope.launch {
            // Speed updates go to a collector bound to this view model.
            trackingRepository.currentUserSpeed.collect(TrackingSpeedCollector(this@MapViewModel))
        }
    }

    // ── Reactions ────────────────────────────────────────────────────────────

    private fun observeReactions() {
        viewModelScope.launch {
            trackingRepository.reactionReceived.collect(ReactionIncomingCollector(this@MapViewModel))
        }
        // Reactions to show as floating emoji on the map
        viewModelScope.launch {
            trackingRepository.reactionDisplay.collect(ReactionDisplayCollector(this@MapViewModel))
        }
    }

    // ── SOS ──────────────────────────────────────────────────────────────────

    private fun observeSOS() {
        viewModelScope.launch {
            trackingRepository.sosAlert.collect(SosAlertCollector(this@MapViewModel))
        }
        viewModelScope.launch {
            // Only clears the shown alert when the cancellation belongs to the same user, so
            // another rider's cancel leaves the current alert visible.
            trackingRepository.sosCancelled.collect { alert ->
                if (_activeSosAlert.value?.userId == alert.userId) {
                    _activeSosAlert.value = null
                }
            }
        }
        viewModelScope.launch {
            trackingRepository.sosAcknowledged.collect(SosAcknowledgementCollector(this@MapViewModel))
        }
    }

    // ── Autopause — driven directly by TrackingRepository ────────────────────

    private fun observeAutopause() {
        // Mirrors the repository's autopause into _isPaused. A pause applies only if the session
        // isn't already paused. A resume clears _isPaused and passes false on to an
        // AutopauseCollector built for this view model. Repeated equal values change nothing.
        viewModelScope.launch {
            trackingRepository.isAutopaused.collect { paused ->
                if (paused && !_isPaused.value) {
                    _isPaused.value = true
                } else if (!paused && _isPaused.value) {
                    _isPaused.value = false
                    AutopauseCollector(this@MapViewModel).emit(paused)
                }
            }
        }
    }

    // ── Tracking session — driven by socket server event ──

    private fun observeTrackingSession() {
        viewModelScope.launch {
            // Each trackingStarted event is handled by a collector bound to this view model.
            trackingRepository.trackingStarted.collect(TrackingSessionCollector(this@MapViewModel))
        }
    }

    // ── DM ────────────────────────────────────────────────────────────────────

    private fun observeDM() {
        viewModelScope.launch {
            trackingRepository.dmIncoming.collect(DmMessageCollector(this@MapViewModel))
        }
    }

    // ── Socket errors ─────────────────────────────────────────────────────────

    private fun observeSocketErrors() {
        viewModelScope.launch {
            trackingRepository.socketError.collect(SocketErrorCollector(this@MapViewModel))
        }
    }

    // ── Leaderboard ───────────────────────────────────────────────────────────

    private fun loadLeaderboard() {
        viewModelScope.launch {
            // Runs in sequence within one coroutine: the leaderboard first, then the previous
            // winner.
            leaderboardRepository.fetchAndSeedLeaderboard()
            leaderboardRepository.fetchAndSeedPreviousWinner()
        }
    }

    // ── DM actions ───────────────────────────────────────────────────────────

    fun toggleConversations() {
        _showConversations.value = !_showConversations.value
    }

    /**
     * Makes this conversation the active one, hides the conversation list, clears that partner's
     * unread count and asks the server for history.
     */
    fun openDM(userId: String, username: String) {
        _dmPartnerId.value = userId
        _dmPartnerName.value = username
        // The conversation list names the partner before any reply.
        _dmUsernames.value = _dmUsernames.value + (userId to username)
        _showConversations.value = false
        // Zero unread count immediately
        val counts = _dmUnreadCounts.value.toMutableMap()
        counts.remove(userId)
        _dmUnreadCounts.value = counts
        // Fetch persisted conversation history from server
        trackingRepository.requestDMHistory(userId)
    }

    /**
     * Only the active partner is cleared; unread counts and names stay. sendDM and sendDMImage do
     * nothing until another openDM.
     */
    fun closeDM() {
        _dmPartnerId.value = null
        _dmPartnerName.value = ""
    }

    fun sendDM(message: String, imageUrl: String? = null) {
        // Does nothing when no conversation is open.
        val partnerId = _dmPartnerId.value ?: return
        trackingRepository.sendDM(partnerId, message, imageUrl)
    }

    fun sendDMImage(uri: Uri) {
        // The partner id is read before the upload starts, so the image still goes to that partner
        // if the chat closes or switches meanwhile. Any upload or send exception becomes an error
        // message.
        val partnerId = _dmPartnerId.value ?: return
        viewModelScope.launch {
            try {
                val imageUrl = trackingRepository.uploadChatImage(uri, application)
                trackingRepository.sendDM(partnerId, "", imageUrl)
            } catch (e: Exception) {
                _errorMessage.emit("Failed to send image")
            }
        }
    }

    // ── Friends actions ───────────────────────────────────────────────────────

    private fun loadFriendsData() {
        // Refreshes the friends list and then pending requests, in order within one coroutine; the
        // two socket collectors below run apart from it.
        viewModelScope.launch {
            friendsRepository.refreshFriends()
            friendsRepository.refreshPendingRequests()
        }
        viewModelScope.launch {
            trackingRepository.friendRequestReceived.collect(FriendRequestCollector(this@MapViewModel))
        }
        viewModelScope.launch {
            trackingRepository.friendAccepted.collect(FriendAcceptedCollector(this@MapViewModel))
        }
    }

    // ── Tracking actions ──────────────────────────────────────────────────────

    fun startTracking(activityType: String) {
        // Tells the repository with the last known position, resets every counter and the Strava
        // state, then starts the location service with the activity type. Clearing
        // _lastLocationForDistance keeps distance from an earlier session from carrying over.
        _activityType = activityType
        val loc = _userLocation.value
        trackingRepository.startTracking(activityType, loc?.latitude, loc?.longitude)
        _isTracking.value = true
        _trackingDurationSeconds.value = 0L
        _currentSpeedKmh.value = 0f
        _maxSpeedKmh.value = 0f
        _totalDistanceMeters.value = 0.0
        _lastLocationForDistance = null
        _stravaSyncState.value = StravaSyncState.Idle
        _showStravaSheet.value = false
        val intent = Intent(application, LocationTrackingService::class.java).apply {
            action = LocationTrackingService.ACTION_START
            putExtra(LocationTrackingService.EXTRA_ACTIVITY_TYPE, activityType)
        }
        // On Android, a service started this way has to promote itself to the foreground shortly
        // after starting.
        application.startForegroundService(intent)
    }

    fun pauseTracking() {
        // Only flips the flag; the service and the repository keep running.
        _isPaused.value = true
    }

    fun resumeTracking() {
        _isPaused.value = false
        // Reset distance anchor so the gap during pause isn't counted
        _lastLocationForDistance = _userLocation.value
    }

    fun stopTracking() {
        // Ends the session in the repository, clears the tracking and pause flags and sends
        // ACTION_STOP to the service. Duration and distance are not reset, so they stay for
        // display and for the Strava check. Example: 599 s over 3 km shows no sheet, while 600 s
        // over 500 m shows it.
        trackingRepository.stopTracking()
        _isTracking.value = false
        _isPaused.value = false
        val intent = Intent(application, LocationTrackingService::class.java).apply {
            action = LocationTrackingService.ACTION_STOP
        }
        application.startService(intent)
        // Only prompt for Strava upload if the session lasted at least 10 min and 500 m
        val durationSecs = _trackingDurationSeconds.value
        val distanceM   = _totalDistanceMeters.value
        if (durationSecs >= 600 && distanceM >= 500.0) {
            _showStravaSheet.value = true
        }
    }

    // ── Strava upload ─────────────────────────────────────────────────────────

    fun uploadToStrava() {
        // Without a session id it returns before touching the sync state.
        val sessionId = _lastSessionId.value ?: return
        _stravaSyncState.value = StravaSyncState.Syncing
        viewModelScope.launch {
            val result = stravaRepository.uploadActivity(sessionId)
            // On success the UI gets the activity link, or Strava's home page when the response
            // has none. Failures are sorted by substrings of the error message: a not-linked
            // marker gives NotLinked, a write-permission or authorization error gives a fixed
            // message asking to reconnect, and anything else shows the raw message, or "Unknown
            // error" when it is null.
            result.fold(
                onSuccess = { response ->
                    _stravaSyncState.value = StravaSyncState.Success(
                        response.activityUrl ?: "https://www.strava.com"
                    )
                },
                onFailure = { error ->
                    val msg = error.message ?: "Unknown error"
                    _stravaSyncState.value = when {
                        "strava_not_linked" in msg -> StravaSyncState.NotLinked()
                        "activity:write_permission" in msg || "Authorization Error" in msg -> StravaSyncState.Error(
                            "Strava nema dozvolu za upload. Idi u Settings i ponovo poveži Strava račun."
                        )
                        else -> StravaSyncState.Error(msg)
                    }
                }
            )
        }
    }

    fun dismissStravaSheet() {
        // Closing the sheet also returns the sync state to Idle, so the next prompt starts clean.
        _showStravaSheet.value = false
        _stravaSyncState.value = StravaSyncState.Idle
    }

    // ── Activity history ──────────────────────────────────────────────────────

    fun openActivityHistory() {
        // Shows the sheet first and then loads; activitiesLoading covers the wait.
        _showActivityHistory.value = true
        loadRecentActivities()
    }

    fun dismissActivityHistory() {
        _showActivityHistory.value = false
    }

    private fun loadRecentActivities() {
        // Sets the loading flag around the fetch, and any failure clears the list. Each call
        // launches its own coroutine, so overlapping calls can finish in any order, and the last
        // one to finish sets the list.
        viewModelScope.launch {
            _activitiesLoading.value = true
            stravaRepository.getRecentActivities().fold(
                onSuccess = { list -> _recentActivities.value = list },
                onFailure = { _recentActivities.value = emptyList() }
            )
            _activitiesLoading.value = false
        }
    }

    fun syncActivityFromHistory(sessionId: String) {
        // Uploads one past session. On success the list is reloaded; on failure only the syncing
        // id is cleared and no error is shown.
        viewModelScope.launch {
            _syncingSessionId.value = sessionId
            stravaRepository.uploadActivity(sessionId).fold(
                onSuccess = {
                    _syncingSessionId.value = null
                    loadRecentActivities()
                },
                onFailure = { _syncingSessionId.value = null }
            )
        }
    }

    private fun observeActiveRiders() {
        viewModelScope.launch {
            // activeRiders is both exposed directly and collected here by a collector bound to
            // this view model.
            trackingRepository.activeRiders.collect(ActiveRidersCollector(this@MapViewModel))
        }
    }

    // ── Rider selection ───────────────────────────────────────────────────────

    fun selectRider(rider: ActiveRider?) { _selectedRider.value = rider }

    fun followRider(rider: ActiveRider) {
        // Works as a toggle. Following the same rider again stops following and keeps the
        // selection; a different rider is followed and selected.
        if (_followedRiderId.value == rider.userId) {
            _followedRiderId.value = null
        } else {
            _followedRiderId.value = rider.userId
            _selectedRider.value = rider
        }
    }

    fun stopFollowing() { _followedRiderId.value = null }

    // Center camera on user's own position; also stops following and clears navigation
    private val _centerOnMe = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val centerOnMe: SharedFlow<Unit> = _centerOnMe.asSharedFlow()

    fun centerOnMe() {
        // Drops follow and navigation, then signals the camera. tryEmit never suspends: if the
        // buffer of 1 is still full, a second signal is dropped, and with no collector the signal
        // is lost.
        _followedRiderId.value = null
        _navigateToRiderId.value = null
        _routeToRider.value = emptyList()
        _centerOnMe.tryEmit(Unit)
    }

    fun navigateToRider(rider: ActiveRider) {
        // Works as a toggle like followRider. Asking again for the same rider stops navigation and
        // clears the route; another rider becomes the target, is selected and gets a route
        // fetched.
        if (_navigateToRiderId.value == rider.userId) {
            _navigateToRiderId.value = null
            _routeToRider.value = emptyList()
        } else {
            _navigateToRiderId.value = rider.userId
            _selectedRider.value = rider
            fetchRouteToNavigated()
        }
    }

    fun stopNavigating() {
        _navigateToRiderId.value = null
        _routeToRider.value = emptyList()
    }

    private fun fetchRouteToNavigated() {
        // Launches a new coroutine on each call. It returns without change when the own location,
        // the target id or the target among active riders is missing, so an older route stays
        // shown. The routing request runs on Dispatchers.IO, and its result, which may be empty,
        // replaces routeToRider.
        viewModelScope.launch {
            val myLoc = _userLocation.value ?: return@launch
            val riderId = _navigateToRiderId.value ?: return@launch
            val rider = activeRiders.value.find { it.userId == riderId } ?: return@launch
            val route = withContext(Dispatchers.IO) {
                fetchOsrmRoute(myLoc.longitude, myLoc.latitude, rider.longitude, rider.latitude)
            }
            _routeToRider.value = route
        }
    }

    // Periodically re-fetch the recorded route of the current session while tracking.
    private fun refreshOwnRoute() {
        // Every 10 s, while tracking with a known session id, reads the session's recorded points
        // again and stores them under that id. The delay comes first, so the first refresh happens
        // 10 s in. An empty result keeps the previous route, and continue still passes through the
        // delay, so the loop never spins.
        viewModelScope.launch {
            while (true) {
                kotlinx.coroutines.delay(10_000)
                val sessionId = _lastSessionId.value ?: continue
                if (!_isTracking.value) continue
                val points = trackingRepository.getSessionRoute(sessionId)
                if (points.isNotEmpty()) {
                    val routes = _riderRoutes.value.toMutableMap()
                    routes[sessionId] = points.map { UserLocation(it.latitude, it.longitude) }
                    _riderRoutes.value = routes
                }
            }
        }
    }

    // Re-fetch the route to the navigated rider every 30s
    private fun refreshRouteWhileNavigating() {
        // Every 30 s while a rider is targeted, fetches a new route so the route keeps up with the
        // moving rider; each call starts its own coroutine.
        viewModelScope.launch {
            while (true) {
                kotlinx.coroutines.delay(30_000)
                if (_navigateToRiderId.value != null) {
                    fetchRouteToNavigated()
                }
            }
        }
    }

    /**
     * Asks the OSRM routing service for a driving route and returns its full geometry as points.
     * GeoJSON coordinates are [lng, lat], so index 1 is latitude and index 0 is longitude. A code
     * other than "Ok", or any network or JSON exception, gives an empty list, so callers can't
     * tell a failure from an empty route.
     */
    private suspend fun fetchOSRMRoute(
        fromLat: Double, fromLng: Double,
        toLat: Double, toLng: Double
    ): List<UserLocation> = withContext(Dispatchers.IO) {
        // OSRM uses lng,lat order
        val url = "https://router.project-osrm.org/route/v1/driving/" +
            "$fromLng,$fromLat;$toLng,$toLat" +
            "?geometries=geojson&overview=full"
        try {
            // readText blocks on the network, which is why this runs on the IO dispatcher; only
            // the first route is used.
            val response = URL(url).readText()
            val json = JSONObject(response)
            if (json.getString("code") != "Ok") return@withContext emptyList()
            val coords = json
                .getJSONArray("routes")
                .getJSONObject(0)
                .getJSONObject("geometry")
                .getJSONArray("coordinates")
            (0 until coords.length()).map { i ->
                val pt = coords.getJSONArray(i)
                UserLocation(pt.getDouble(1), pt.getDouble(0))
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    // ── Chat actions ──────────────────────────────────────────────────────────

    fun sendChatMessage(message: String, imageUrl: String? = null) {
        trackingRepository.sendChatMessage(message, imageUrl)
    }

    fun sendChatImage(uri: Uri) {
        // Same pattern as sendDMImage, but sent to the general chat; an upload failure emits an
        // error instead of sending.
        viewModelScope.launch {
            try {
                val imageUrl = trackingRepository.uploadChatImage(uri, application)
                trackingRepository.sendChatMessage("", imageUrl)
            } catch (e: Exception) {
                _errorMessage.emit("Failed to send image")
            }
        }
    }

    fun sendTyping() { trackingRepository.sendTyping() }
    fun clearChatMessages() { trackingRepository.clearChatMessages() }

    // ── Reaction actions ──────────────────────────────────────────────────────

    fun sendReaction(targetUserId: String, reaction: String) {
        trackingRepository.sendReaction(targetUserId, reaction)
    }

    // ── Meeting point actions ─────────────────────────────────────────────────

    fun createMeetingPoint(title: String?, lat: Double, lng: Double, meetingTime: String?) {
        trackingRepository.createMeetingPoint(title, lat, lng, meetingTime)
    }

    @Throws(JSONException::class)
    fun cancelMeetingPoint(meetingPointId: Long) {
        trackingRepository.cancelMeetingPoint(meetingPointId)
    }

    // ── SOS actions ───────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    fun triggerSOS() {
        // Without a known location no SOS is sent, and isSosActive stays false.
        val loc = _userLocation.value ?: return
        trackingRepository.triggerSOS(loc.latitude, loc.longitude)
        _isSosActive.value = true
    }

    fun cancelSOS() {
        // The flag is cleared right after the repository call, without waiting for any
        // confirmation.
        trackingRepository.cancelSOS()
        _isSosActive.value = false
    }

    @Throws(JSONException::class)
    fun acknowledgeSOS(sosUserId: String) {
        // Acknowledging also hides the shown alert locally.
        trackingRepository.acknowledgeSOS(sosUserId)
        _activeSosAlert.value = null
    }

    fun dismissSosAlert() { _activeSosAlert.value = null }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    fun incrementTrackingDuration() {
        // Adds one unless paused, and only startTracking zeroes it again. It counts seconds only
        // if it is called once per second.
        if (!_isPaused.value) _trackingDurationSeconds.value++
    }

    fun logout() {
        // Disconnects the socket before clearing the login state, within one coroutine.
        viewModelScope.launch {
            trackingRepository.disconnect()
            authRepository.logout()
        }
    }

    override fun onCleared() {
        // Closes the socket connection opened in init when the view model is cleared.
        super.onCleared()
        trackingRepository.disconnect()
    }
}
