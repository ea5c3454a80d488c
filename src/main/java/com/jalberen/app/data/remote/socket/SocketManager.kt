/*
 * Holds one Socket.IO connection for the signed-in user and turns server events into Kotlin flows
 * that the rest of the app observes. connect reads the token and user id in a background
 * coroutine, registers every event handler, then opens the socket. Each handler parses its payload
 * with Gson and either replaces or edits a StateFlow snapshot (riders, chat, meeting points,
 * leaderboard, direct messages) or passes the parsed event to a helper launched in the shared
 * scope. The send methods build JSONObject payloads and emit them on the same socket, doing
 * nothing while no socket exists. Tracking shares currentSessionId: startTracking clears it, the
 * server's tracking:started reply sets it, and location updates go out only while it is set.
 */
package com.jalberen.app.data.remote.socket

import com.google.gson.Gson
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.data.model.ActiveRider
import com.jalberen.app.data.model.ChatMessage
import com.jalberen.app.data.model.DMMessage
import com.jalberen.app.data.model.LeaderboardEntry
import com.jalberen.app.data.model.MeetingPoint
import com.jalberen.app.data.model.ReactionEvent
import com.jalberen.app.data.model.SOSAcknowledgement
import com.jalberen.app.data.model.SOSAlert
import com.jalberen.app.data.model.TrackingSession
import io.socket.client.IO
import io.socket.client.Socket
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class SocketManager @Inject constructor(
    private val tokenManager: TokenManager,
    private val gson: Gson
) {
    /**
     * Null until the connect coroutine builds it and again after disconnect; every emit goes
     * through ?. so calls made in those windows are silently dropped.
     */
    private var socket: Socket? = null
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and
     * Dispatchers.IO keeps the token lookup and flow emissions off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** The pending connect, which disconnect cancels before it creates a socket. */
    private var connectJob: Job? = null
    /** Each typing user's running clear timer, replaced when they type again. */
    private val typingTimeouts = ConcurrentHashMap<String, Job>()

    // Cached user ID
    var cachedUserId: String? = null
        /**
         * Set by connect before the socket exists and cleared by disconnect; while it is null, no
         * rider event is filtered as our own and each DM is keyed by its sender.
         */
        private set

    // Subscribable state flows
    private val _activeRiders = MutableStateFlow<List<ActiveRider>>(emptyList())
    /**
     * Holds other riders only, because every handler that writes it drops entries whose userId
     * equals cachedUserId.
     */
    val activeRiders: StateFlow<List<ActiveRider>> = _activeRiders.asStateFlow()

    /**
     * A SharedFlow with no replay: a location pushed while nobody collects is lost, and once 64
     * values wait on a slow collector the launched emit suspends. Internal visibility lets the
     * launched helper classes in this module write to it.
     */
    internal val _riderLocationUpdates = MutableSharedFlow<ActiveRider>(extraBufferCapacity = 64)
    val riderLocationUpdates: SharedFlow<ActiveRider> = _riderLocationUpdates.asSharedFlow()

    internal val _trackingStarted = MutableSharedFlow<TrackingSession>(extraBufferCapacity = 8)
    val trackingStarted: SharedFlow<TrackingSession> = _trackingStarted.asSharedFlow()

    /**
     * True between Socket.IO connect and disconnect events; reconnect attempts leave it false
     * until a connect succeeds.
     */
    private val _connectionState = MutableStateFlow(false)
    val connectionState: StateFlow<Boolean> = _connectionState.asStateFlow()

    // Chat
    private val _chatMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chatMessages: StateFlow<List<ChatMessage>> = _chatMessages.asStateFlow()

    /**
     * Written with update from the typing handler so concurrent additions are not lost; the timers
     * in typingTimeouts remove names again.
     */
    internal val _typingUsers = MutableStateFlow<Set<String>>(emptySet())
    val typingUsers: StateFlow<Set<String>> = _typingUsers.asStateFlow()

    // Achievements (real-time)
    internal val _achievementsEarned = MutableSharedFlow<List<String>>(extraBufferCapacity = 8)
    val achievementsEarned: SharedFlow<List<String>> = _achievementsEarned.asSharedFlow()

    /**
     * Carries the raw server JSONObject, so collectors read the streak fields themselves.
     */
    internal val _streakUpdated = MutableSharedFlow<JSONObject>(extraBufferCapacity = 4)
    val streakUpdated: SharedFlow<JSONObject> = _streakUpdated.asSharedFlow()

    // Friend events
    internal val _friendRequestReceived = MutableSharedFlow<FriendRequestEvent>(extraBufferCapacity = 8)
    val friendRequestReceived: SharedFlow<FriendRequestEvent> = _friendRequestReceived.asSharedFlow()

    internal val _friendAccepted = MutableSharedFlow<FriendAcceptedEvent>(extraBufferCapacity = 8)
    val friendAccepted: SharedFlow<FriendAcceptedEvent> = _friendAccepted.asSharedFlow()

    // Reactions
    internal val _reactionReceived = MutableSharedFlow<ReactionEvent>(extraBufferCapacity = 16)
    val reactionReceived: SharedFlow<ReactionEvent> = _reactionReceived.asSharedFlow()

    internal val _reactionDisplay = MutableSharedFlow<ReactionEvent>(extraBufferCapacity = 16)
    val reactionDisplay: SharedFlow<ReactionEvent> = _reactionDisplay.asSharedFlow()

    // Meeting Points
    private val _meetingPoints = MutableStateFlow<List<MeetingPoint>>(emptyList())
    val meetingPoints: StateFlow<List<MeetingPoint>> = _meetingPoints.asStateFlow()

    internal val _meetingPointCreated = MutableSharedFlow<MeetingPoint>(extraBufferCapacity = 8)
    val meetingPointCreated: SharedFlow<MeetingPoint> = _meetingPointCreated.asSharedFlow()

    // SOS Alerts
    internal val _sosAlert = MutableSharedFlow<SOSAlert>(extraBufferCapacity = 4)
    val sosAlert: SharedFlow<SOSAlert> = _sosAlert.asSharedFlow()

    internal val _sosCancelled = MutableSharedFlow<SOSAlert>(extraBufferCapacity = 4)
    val sosCancelled: SharedFlow<SOSAlert> = _sosCancelled.asSharedFlow()

    internal val _sosAcknowledged = MutableSharedFlow<SOSAcknowledgement>(extraBufferCapacity = 4)
    val sosAcknowledged: SharedFlow<SOSAcknowledgement> = _sosAcknowledged.asSharedFlow()

    // Direct Messages
    private val _dmMessages = MutableStateFlow<Map<String, List<DMMessage>>>(emptyMap())
    /**
     * Keyed by the other participant's user id, each list holding at most the newest 40 messages.
     */
    val dmMessages: StateFlow<Map<String, List<DMMessage>>> = _dmMessages.asStateFlow()

    internal val _dmIncoming = MutableSharedFlow<DMMessage>(extraBufferCapacity = 16)
    val dmIncoming: SharedFlow<DMMessage> = _dmIncoming.asSharedFlow()

    // Leaderboard
    private val _leaderboard = MutableStateFlow<List<LeaderboardEntry>>(emptyList())
    val leaderboard: StateFlow<List<LeaderboardEntry>> = _leaderboard.asStateFlow()

    /**
     * No socket event in this class writes this; it is only seeded and cleared by disconnect.
     */
    private val _previousWinner = MutableStateFlow<LeaderboardEntry?>(null)
    val previousWinner: StateFlow<LeaderboardEntry?> = _previousWinner.asStateFlow()

    /** Seed leaderboard if socket hasn't pushed data yet */
    fun seedLeaderboardIfEmpty(entries: List<LeaderboardEntry>) {
        // Only fills an empty list, so data the socket has already pushed wins over the seed; a
        // later leaderboard:update overwrites the seed, and an empty update makes the list
        // seedable again.
        if (_leaderboard.value.isEmpty()) _leaderboard.value = entries
    }

    fun seedPreviousWinnerIfNull(winner: LeaderboardEntry?) {
        if (_previousWinner.value == null) _previousWinner.value = winner
    }

    // Error notifications
    internal val _socketError = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val socketError: SharedFlow<String> = _socketError.asSharedFlow()

    /**
     * Set only from the server's tracking:started reply and cleared by startTracking, stopTracking
     * and disconnect.
     */
    var currentSessionId: String? = null
        private set

    fun connect(baseUrl: String) {
        // Keeping the Job lets disconnect cancel a connect that has not yet created its socket;
        // with no stored token the coroutine ends and no socket is made.
        connectJob = scope.launch {
            val token = tokenManager.getToken() ?: return@launch
            // Read before the socket is built so the first rider events can already filter out our
            // own user.
            cachedUserId = tokenManager.getUserId()

            val opts = IO.Options().apply {
                auth = mapOf("token" to token)
                // forceNew gives this connection its own Manager rather than a shared cached one,
                // and the auth token is sent in the handshake. Reconnection retries without limit,
                // waiting from 2 s up to 30 s between attempts, with a 10 s connect timeout.
                forceNew = true
                reconnection = true
                reconnectionAttempts = Int.MAX_VALUE
                reconnectionDelay = 2000
                reconnectionDelayMax = 30000
                timeout = 10000
            }

            socket = IO.socket(baseUrl, opts).apply {
                on(Socket.EVENT_CONNECT) {
                    // Socket.IO fires this on every successful connect including reconnects, so
                    // these subscriptions are re-sent after each drop and the server refills
                    // riders, chat, meeting points and the leaderboard.
                    _connectionState.value = true
                    // Auto-subscribe on connect
                    emit("riders:subscribe")
                    emit("chat:subscribe")
                    emit("meeting:subscribe")
                    emit("leaderboard:subscribe")
                }
                on(Socket.EVENT_DISCONNECT) {
                    _connectionState.value = false
                }
                on("error") { args ->
                    val msg = (args.getOrNull(0) as? JSONObject)?.optString("message") ?: "Unknown error"
                    scope.launch { SocketErrorEmitter(this@SocketManager, msg).run() }
                }

                // Active riders list
                on("riders:update") { args ->
                    val ridersJson = args.getOrNull(0) as? JSONArray ?: return@on
                    val riders = parseRidersList(ridersJson)
                    // Replaces the whole list rather than merging, so riders missing from this
                    // push disappear.
                    _activeRiders.value = riders.filter { it.userId != cachedUserId }
                }

                // Other rider's live location
                on("rider:location") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val rider = parseRider(json)
                    if (rider != null && rider.userId != cachedUserId) {
                        // Both emits the single update to live collectors and folds it into the
                        // activeRiders snapshot, so late subscribers still see the latest
                        // position.
                        scope.launch { RiderLocationEmitter(this@SocketManager, rider).run() }
                        updateRiderInList(rider)
                    }
                }

                // Rider started tracking
                on("rider:started") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val rider = parseRider(json)
                    if (rider != null && rider.userId != cachedUserId) {
                        val current = _activeRiders.value.toMutableList()
                        // Drops whatever entries the matcher accepts before appending, so the
                        // started rider ends up last in the list.
                        current.removeAll(RiderIdMatcher(rider))
                        current.add(rider)
                        _activeRiders.value = current
                    }
                }

                // Rider stopped tracking
                on("rider:stopped") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val userId = json.optString("userId", "")
                    // A payload without userId yields an empty string and is ignored rather than
                    // removing anything.
                    if (userId.isNotEmpty()) {
                        val current = _activeRiders.value.toMutableList()
                        current.removeAll(UserIdMatcher(userId))
                        _activeRiders.value = current
                    }
                }

                // Our own tracking started confirmation
                on("tracking:started") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val sessionId = json.optString("sessionId")
                    if (sessionId.isNotEmpty()) {
                        // Setting this unblocks emitLocationUpdate, which drops fixes until the
                        // server has named the session.
                        currentSessionId = sessionId
                    }
                    val session = gson.fromJson(json.toString(), TrackingSession::class.java)
                    if (session != null) {
                        scope.launch { TrackingStartedEmitter(this@SocketManager, session).run() }
                    }
                }

                // Chat history
                on("chat:history") { args ->
                    val arr = args.getOrNull(0) as? JSONArray ?: return@on
                    val messages = mutableListOf<ChatMessage>()
                    for (i in 0 until arr.length()) {
                        parseChatMessage(arr.getJSONObject(i))?.let { messages.add(it) }
                    }
                    // History replaces the list; entries that fail to parse are skipped rather
                    // than aborting the load.
                    _chatMessages.value = messages
                }

                // New chat message
                on("chat:message") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val msg = parseChatMessage(json) ?: return@on
                    // Appends without a size limit, unlike the 40-message cap on direct messages.
                    _chatMessages.value = _chatMessages.value + msg
                }

                // Typing indicator
                on("chat:typing") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val username = json.optString("username", "")
                    if (username.isNotEmpty()) {
                        // Auto-clear typing 3 seconds after the user's last typing event
                        typingTimeouts.put(username, scope.launch { TypingTimeout(this@SocketManager, username)() })?.cancel()
                        _typingUsers.update { it + username }
                    }
                }

                // Friend socket events
                on("friend:request-received") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { FriendRequestReceived(this@SocketManager, json)() }
                }
                on("friend:accepted") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { FriendAccepted(this@SocketManager, json)() }
                }

                // Reactions
                on("reaction:received") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { ReactionReceived(this@SocketManager, json)() }
                }
                on("reaction:display") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { ReactionDisplay(this@SocketManager, json)() }
                }

                // Meeting points
                on("meeting:list") { args ->
                    val arr = args.getOrNull(0) as? JSONArray ?: return@on
                    val points = mutableListOf<MeetingPoint>()
                    for (i in 0 until arr.length()) {
                        parseMeetingPoint(arr.getJSONObject(i))?.let { points.add(it) }
                    }
                    // Replaces the list with the server's copy, skipping entries Gson cannot read.
                    _meetingPoints.value = points
                }
                on("meeting:created") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val mp = parseMeetingPoint(json) ?: return@on
                    val current = _meetingPoints.value.toMutableList()
                    current.removeAll { MeetingPointMatcher(mp)(it) }
                    // Any earlier entry the matcher accepts is removed first, then the new point
                    // goes to the front, so the list reads newest first.
                    current.add(0, mp)
                    _meetingPoints.value = current
                    scope.launch { MeetingPointCreated(this@SocketManager, mp)() }
                }
                on("meeting:cancelled") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    // optLong yields 0 when the key is absent.
                    val mpId = json.optLong("meetingPointId")
                    val current = _meetingPoints.value.toMutableList()
                    current.removeAll { MeetingPointIdMatcher(mpId)(it) }
                    _meetingPoints.value = current
                }

                // Streak updated (real-time)
                on("streak:updated") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { StreakUpdated(this@SocketManager, json)() }
                }

                // Achievements earned (real-time)
                on("achievements:earned") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val ids = mutableListOf<String>()
                    // A payload without an ids array is ignored, and an empty array launches
                    // nothing.
                    val arr = json.optJSONArray("ids") ?: return@on
                    for (i in 0 until arr.length()) ids.add(arr.getString(i))
                    if (ids.isNotEmpty()) scope.launch { AchievementsEarned(this@SocketManager, ids)() }
                }

                // Leaderboard update
                on("leaderboard:update") { args ->
                    val arr = args.getOrNull(0) as? JSONArray ?: return@on
                    val entries = mutableListOf<LeaderboardEntry>()
                    for (i in 0 until arr.length()) {
                        try {
                            // The !! turns a null parse into an exception that the catch swallows,
                            // so bad entries are simply skipped and the rest of the leaderboard
                            // still loads.
                            entries.add(gson.fromJson(arr.getJSONObject(i).toString(), LeaderboardEntry::class.java)!!)
                        } catch (_: Exception) {}
                    }
                    _leaderboard.value = entries
                }

                // SOS Alerts
                on("sos:alert") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { SosAlertEmitter(this@SocketManager, json).run() }
                }
                on("sos:cancelled") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { SosCancelledEmitter(this@SocketManager, json).run() }
                }
                on("sos:acknowledged") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    scope.launch { SosAcknowledgedEmitter(this@SocketManager, json).run() }
                }

                // Direct Messages
                on("dm:message") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val msg = parseDMMessage(json) ?: return@on
                    // Store in our local cache
                    val otherId = if (msg.fromUserId == cachedUserId) msg.toUserId else msg.fromUserId
                    val current = _dmMessages.value.toMutableMap()
                    current[otherId] = (current[otherId] ?: emptyList()) + msg
                    // Keep last 40 messages per conversation
                    current[otherId] = current[otherId]!!.takeLast(40)
                    _dmMessages.value = current
                    scope.launch { DmMessageEmitter(this@SocketManager, msg).run() }
                }
                on("dm:history") { args ->
                    val json = args.getOrNull(0) as? JSONObject ?: return@on
                    val withUserId = json.optString("withUserId")
                    val arr = json.optJSONArray("messages") ?: return@on
                    val msgs = mutableListOf<DMMessage>()
                    for (i in 0 until arr.length()) {
                        parseDMMessage(arr.getJSONObject(i))?.let { msgs.add(it) }
                    }
                    val current = _dmMessages.value.toMutableMap()
                    // Replaces rather than merges, so live messages already cached for this user
                    // are overwritten by the history list trimmed to its newest 40.
                    current[withUserId] = msgs.takeLast(40)
                    _dmMessages.value = current
                }

                // Called only after every handler is registered, so no early server event arrives
                // before its listener exists.
                connect()
            }
        }
    }

    fun disconnect() {
        // Cancelling first stops a connect still waiting on the token from creating a socket after
        // this teardown.
        connectJob?.cancel()
        socket?.disconnect()
        // off() with no arguments removes every listener, so events already in flight after this
        // no longer change the flows.
        socket?.off()
        socket = null
        currentSessionId = null
        cachedUserId = null
        _connectionState.value = false
        _activeRiders.value = emptyList()
        _meetingPoints.value = emptyList()
        _dmMessages.value = emptyMap()
        _leaderboard.value = emptyList()
        _previousWinner.value = null
    }

    // ── Tracking ──

    fun startTracking(activityType: String, latitude: Double?, longitude: Double?) {
        // Clearing first means location updates from an older session stop until the server
        // confirms the new one via tracking:started.
        currentSessionId = null
        val data = JSONObject().apply {
            put("activityType", activityType)
            // The start position is sent only when both coordinates are present, never just one.
            if (latitude != null && longitude != null) {
                put("lat", latitude)
                put("lng", longitude)
            }
        }
        socket?.emit("tracking:start", data)
    }

    fun stopTracking() {
        // Emits stop only when a session was confirmed, but clears the id either way.
        currentSessionId?.let { sessionId ->
            val data = JSONObject().apply { put("sessionId", sessionId) }
            socket?.emit("tracking:stop", data)
        }
        currentSessionId = null
    }

    fun emitLocationUpdate(
        latitude: Double,
        longitude: Double,
        altitude: Double?,
        speed: Float?,
        accuracy: Float?,
        bearing: Float? = null
    ) {
        // Without a confirmed session each fix is dropped rather than sent.
        val sessionId = currentSessionId ?: return
        val data = JSONObject().apply {
            put("sessionId", sessionId)
            put("lat", latitude)
            put("lng", longitude)
            // Optional readings are left out of the payload when null instead of being sent as
            // null values.
            altitude?.let { put("altitude", it) }
            speed?.let { put("speed", it) }
            accuracy?.let { put("accuracy", it) }
            bearing?.let { put("bearing", it) }
            // Instant.toString gives an ISO-8601 UTC timestamp.
            put("timestamp", Instant.now().toString())
        }
        socket?.emit("location:update", data)
    }

    /**
     * Needs no tracking session; used for location sends outside a tracking run.
     */
    fun emitPassiveLocation(latitude: Double, longitude: Double) {
        val data = JSONObject().apply {
            put("lat", latitude)
            put("lng", longitude)
        }
        socket?.emit("location:passive", data)
    }

    // ── Riders ──

    fun subscribeToRiders() {
        // connect already sends this on every connect; calling it again asks the server to resend
        // the rider list.
        socket?.emit("riders:subscribe")
    }

    // ── Chat ──

    fun subscribeToChatHistory() {
        socket?.emit("chat:subscribe")
    }

    fun sendChatMessage(message: String, imageUrl: String? = null) {
        val data = JSONObject().apply {
            put("message", message)
            imageUrl?.let { put("imageUrl", it) }
        }
        socket?.emit("chat:send", data)
    }

    fun sendTyping() {
        // Sends the event with no payload; the typing user's name comes back to others in the
        // chat:typing event this class handles.
        socket?.emit("chat:typing")
    }

    fun clearChatMessages() {
        // Only the local list is cleared; the server keeps its history and resends it on the next
        // chat:subscribe.
        _chatMessages.value = emptyList()
    }

    // ── Friends ──

    fun sendFriendRequest(username: String) {
        val data = JSONObject().apply { put("username", username) }
        socket?.emit("friend:request", data)
    }

    fun acceptFriendRequest(friendshipId: Long) {
        val data = JSONObject().apply { put("friendshipId", friendshipId) }
        socket?.emit("friend:accept", data)
    }

    fun declineFriendRequest(friendshipId: Long) {
        val data = JSONObject().apply { put("friendshipId", friendshipId) }
        socket?.emit("friend:decline", data)
    }

    // ── Reactions ──

    fun sendReaction(targetUserId: String, reaction: String) {
        val data = JSONObject().apply {
            put("targetUserId", targetUserId)
            put("reaction", reaction)
        }
        socket?.emit("reaction:send", data)
    }

    // ── Meeting Points ──

    fun createMeetingPoint(title: String?, lat: Double, lng: Double, meetingTime: String?) {
        val data = JSONObject().apply {
            title?.let { put("title", it) }
            put("lat", lat)
            put("lng", lng)
            meetingTime?.let { put("meetingTime", it) }
        }
        socket?.emit("meeting:create", data)
    }

    fun cancelMeetingPoint(meetingPointId: Long) {
        val data = JSONObject().apply { put("meetingPointId", meetingPointId) }
        socket?.emit("meeting:cancel", data)
    }

    // ── SOS ──

    fun triggerSOS(lat: Double, lng: Double) {
        // Socket.IO buffers emits made while the socket exists but is not connected and sends them
        // once it connects; only a null socket drops the call.
        socket?.emit("sos:trigger", JSONObject().apply {
            put("lat", lat); put("lng", lng)
        })
    }

    fun cancelSOS() {
        socket?.emit("sos:cancel")
    }

    fun acknowledgeSOS(sosUserId: String) {
        socket?.emit("sos:acknowledge", JSONObject().apply { put("sosUserId", sosUserId) })
    }

    // ── Direct Messages ──

    fun sendDM(toUserId: String, message: String, imageUrl: String? = null) {
        socket?.emit("dm:send", JSONObject().apply {
            put("toUserId", toUserId)
            put("message", message)
            imageUrl?.let { put("imageUrl", it) }
        })
    }

    fun requestDMHistory(withUserId: String) {
        socket?.emit("dm:history", JSONObject().apply { put("withUserId", withUserId) })
    }

    // ── Parsing helpers ──

    private fun parseDMMessage(json: JSONObject): DMMessage? {
        // Every parse helper returns null on any Gson failure so one malformed payload never
        // throws out of a socket handler.
        return try {
            gson.fromJson(json.toString(), DMMessage::class.java)
        } catch (e: Exception) { null }
    }

    private fun parseRidersList(jsonArray: JSONArray): List<ActiveRider> {
        val riders = mutableListOf<ActiveRider>()
        for (i in 0 until jsonArray.length()) {
            // Entries that fail to parse are skipped, so the result can be shorter than the array.
            parseRider(jsonArray.getJSONObject(i))?.let { riders.add(it) }
        }
        return riders
    }

    private fun parseMeetingPoint(json: JSONObject): MeetingPoint? {
        return try {
            gson.fromJson(json.toString(), MeetingPoint::class.java)
        } catch (e: Exception) { null }
    }

    private fun parseRider(json: JSONObject): ActiveRider? {
        return try {
            gson.fromJson(json.toString(), ActiveRider::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun parseChatMessage(json: JSONObject): ChatMessage? {
        return try {
            gson.fromJson(json.toString(), ChatMessage::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Folds a location push into the snapshot: for a known rider only position, speed and bearing
     * are copied onto the existing entry, keeping its other fields, while an unknown rider is
     * appended whole.
     */
    private fun updateRiderInList(rider: ActiveRider) {
        val current = _activeRiders.value.toMutableList()
        val idx = current.indexOfFirst { it.userId == rider.userId }
        if (idx >= 0) {
            val existing = current[idx]
            current[idx] = existing.copy(
                latitude = rider.latitude,
                longitude = rider.longitude,
                speed = rider.speed,
                bearing = rider.bearing
            )
        } else {
            current.add(rider)
        }
        _activeRiders.value = current
    }

    /**
     * Element type of friendRequestReceived.
     */
    data class FriendRequestEvent(
        val friendshipId: Long,
        val requesterId: String,
        val requesterUsername: String
    )

    /**
     * Element type of friendAccepted.
     */
    data class FriendAcceptedEvent(
        val friendshipId: Long,
        val userId: String,
        val username: String
    )
}
