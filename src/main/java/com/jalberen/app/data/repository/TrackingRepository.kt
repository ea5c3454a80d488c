/*
 * Sits between the UI, the socket connection, the upload and route APIs, and a Room queue of
 * unsent GPS points. Each GPS fix updates local StateFlows for the map. During a tracking session
 * the fix is also inserted into the queue, and the queue is drained through the socket one batch
 * at a time. An init-time collector drains the queue again whenever network and socket both become
 * available, after pruning old rows. The queue, guarded by flushMutex, is the only state that
 * methods share here; most other calls pass straight through to SocketManager.
 */
package com.jalberen.app.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.jalberen.app.data.local.NetworkMonitor
import com.jalberen.app.data.local.db.PendingLocationDao
import com.jalberen.app.data.local.db.PendingLocationEntity
import com.jalberen.app.data.model.ActiveRider
import com.jalberen.app.data.model.ChatMessage
import com.jalberen.app.data.model.DMMessage
import com.jalberen.app.data.model.LocationPoint
import com.jalberen.app.data.model.MeetingPoint
import com.jalberen.app.data.model.ReactionEvent
import com.jalberen.app.data.model.SOSAcknowledgement
import com.jalberen.app.data.model.SOSAlert
import com.jalberen.app.data.model.TrackingSession
import com.jalberen.app.data.remote.ServerConfig
import com.jalberen.app.data.remote.api.AuthApi
import com.jalberen.app.data.remote.api.UploadApi
import com.jalberen.app.data.remote.socket.SocketManager
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONException

@Singleton
class TrackingRepository @Inject constructor(
    private val socketManager: SocketManager,
    private val authApi: AuthApi,
    private val uploadApi: UploadApi,
    private val pendingLocationDao: PendingLocationDao,
    private val networkMonitor: NetworkMonitor
) {
    /**
     * SupervisorJob keeps a failed insert or flush in one launched coroutine from cancelling the
     * scope, which would also stop the init collector below. The IO dispatcher suits the Room
     * calls made here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Flush pending location updates when the server becomes reachable.
        // Combine network connectivity with socket connection state to avoid flushing
        // to a connected network but disconnected socket
        scope.launch {
            // combine re-evaluates whenever either flow changes, and distinctUntilChanged lets the
            // block act only when the combined value flips. For example, if the socket goes false
            // to true while online is already true, one flush runs; later repeats of true do
            // nothing.
            networkMonitor.isOnline
                .combine(socketManager.connectionState) { online, connected -> online && connected }
                .distinctUntilChanged()
                .collect { connected ->
                    if (connected) {
                        // Discard queued offline points older than 30 minutes
                        val cutoff = System.currentTimeMillis() - 30 * 60 * 1000L
                        // With now at 10,000,000 ms the cutoff is 8,200,000, which is 1,800,000 ms
                        // (30 minutes) earlier. Pruning runs before the flush so old points are
                        // never sent.
                        pendingLocationDao.deleteStale(cutoff)
                        // Pruning and flushing run in order inside the same collector, so the
                        // flush only sees rows that survived the prune.
                        flushPendingUpdates()
                    }
                }
        }
    }

    // ── Exposed Flows ─────────────────────────────────────────────────────────

    val activeRiders: StateFlow<List<ActiveRider>> = socketManager.activeRiders
    /**
     * These properties and activeRiders hold the very flow objects SocketManager exposes, so
     * collectors receive its emissions with no extra buffering here.
     */
    val riderLocationUpdates: SharedFlow<ActiveRider> = socketManager.riderLocationUpdates
    val trackingStarted: SharedFlow<TrackingSession> = socketManager.trackingStarted
    val connectionState: StateFlow<Boolean> = socketManager.connectionState
    val chatMessages: StateFlow<List<ChatMessage>> = socketManager.chatMessages
    val typingUsers: StateFlow<Set<String>> = socketManager.typingUsers
    val friendRequestReceived: SharedFlow<SocketManager.FriendRequestEvent> = socketManager.friendRequestReceived
    val friendAccepted: SharedFlow<SocketManager.FriendAcceptedEvent> = socketManager.friendAccepted
    val reactionReceived: SharedFlow<ReactionEvent> = socketManager.reactionReceived
    val reactionDisplay: SharedFlow<ReactionEvent> = socketManager.reactionDisplay
    val meetingPoints: StateFlow<List<MeetingPoint>> = socketManager.meetingPoints
    val meetingPointCreated: SharedFlow<MeetingPoint> = socketManager.meetingPointCreated
    val sosAlert: SharedFlow<SOSAlert> = socketManager.sosAlert
    val sosCancelled: SharedFlow<SOSAlert> = socketManager.sosCancelled
    val sosAcknowledged: SharedFlow<SOSAcknowledgement> = socketManager.sosAcknowledged
    val dmMessages: StateFlow<Map<String, List<DMMessage>>> = socketManager.dmMessages
    val dmIncoming: SharedFlow<DMMessage> = socketManager.dmIncoming
    val socketError: SharedFlow<String> = socketManager.socketError

    /**
     * Stays null until the first location call. The pair is ordered latitude, then longitude.
     */
    private val _currentUserLocation = MutableStateFlow<Pair<Double, Double>?>(null)
    val currentUserLocation: StateFlow<Pair<Double, Double>?> = _currentUserLocation.asStateFlow()

    private val _currentUserSpeed = MutableStateFlow<Float?>(null)
    val currentUserSpeed: StateFlow<Float?> = _currentUserSpeed.asStateFlow()

    private val _currentUserAccuracy = MutableStateFlow<Float?>(null)
    val currentUserAccuracy: StateFlow<Float?> = _currentUserAccuracy.asStateFlow()

    /**
     * Only setAutopaused writes this flag, and nothing in this class reads it.
     */
    private val _isAutopaused = MutableStateFlow(false)
    val isAutopaused: StateFlow<Boolean> = _isAutopaused.asStateFlow()

    // ── Connection ────────────────────────────────────────────────────────────

    fun connect() {
        // The server address always comes from ServerConfig.baseUrl.
        socketManager.connect(ServerConfig.baseUrl)
    }

    fun disconnect() {
        // Queued points are dropped, so a later connect cannot flush them. The delete is launched,
        // so it may finish after disconnect returns.
        scope.launch { pendingLocationDao.deleteAll() }
        socketManager.disconnect()
    }

    // ── Tracking ──────────────────────────────────────────────────────────────

    fun startTracking(activityType: String, latitude: Double? = null, longitude: Double? = null) {
        socketManager.startTracking(activityType, latitude, longitude)
    }

    fun stopTracking() {
        socketManager.stopTracking()
    }

    /**
     * Emit a GPS location update.
     *
     * — Always updates local UI state
     * — If a session is active, stores the point in the local Room DB and
     *   forwards the queue to the server while the socket is connected.
     */
    fun emitLocationUpdate(
        latitude: Double,
        longitude: Double,
        altitude: Double?,
        speed: Float?,
        accuracy: Float?,
        bearing: Float? = null
    ) {
        // Local state is updated before the session check, so the UI follows the position even
        // when nothing is queued.
        // Accuracy is set first: the map collects the location at once and reads it.
        _currentUserAccuracy.value = accuracy
        _currentUserLocation.value = latitude to longitude
        _currentUserSpeed.value = speed

        // With no session id the method returns here and nothing is queued. The id is read now, so
        // the point keeps this session even if the session ends before the insert runs.
        val sessionId = socketManager.currentSessionId ?: return
        scope.launch {
            pendingLocationDao.insert(
                PendingLocationEntity(
                    sessionId = sessionId,
                    latitude = latitude,
                    longitude = longitude,
                    altitude = altitude,
                    speed = speed,
                    accuracy = accuracy,
                    bearing = bearing,
                    recordedAt = Instant.now().toString()
                )
            )
            // Forward immediately if the socket is connected; otherwise the point
            // stays in the DB for the next reconnect flush.
            if (socketManager.connectionState.value) {
                // Rapid updates can each start a flush. flushMutex makes them run one after
                // another, and a flush that finds the queue empty does nothing.
                flushPendingUpdates()
            }
        }
    }

    /**
     * Update local location state without inserting into the DB or attempting to flush.
     */
    fun updateLocalPosition(latitude: Double, longitude: Double, speed: Float?, accuracy: Float?) {
        // Accuracy is written before location for the same reason as in emitLocationUpdate.
        _currentUserAccuracy.value = accuracy
        _currentUserLocation.value = latitude to longitude
        _currentUserSpeed.value = speed
    }

    fun setAutopaused(paused: Boolean) {
        _isAutopaused.value = paused
    }

    /**
     * Send a background location ping (no active session).
     */
    fun emitPassiveLocation(latitude: Double, longitude: Double) {
        // Passive pings skip the Room queue, so they are never stored or flushed later.
        socketManager.emitPassiveLocation(latitude, longitude)
    }

    fun subscribeToRiders() {
        socketManager.subscribeToRiders()
    }

    // ── Chat ──────────────────────────────────────────────────────────────────

    fun sendChatMessage(message: String, imageUrl: String? = null) {
        socketManager.sendChatMessage(message, imageUrl)
    }

    suspend fun uploadChatImage(uri: Uri, context: Context): String = withContext(Dispatchers.IO) {
        val contentResolver = context.contentResolver
        // A null stream from the resolver turns into an exception before any decoding.
        val inputStream = contentResolver.openInputStream(uri) ?: throw Exception("Cannot open image")
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()

        // Resize to max 1080px on longest edge
        val maxPx = 1080
        val w = bitmap.width; val h = bitmap.height
        val scaled = if (w > maxPx || h > maxPx) {
            // The longest edge is scaled to 1080 and the aspect ratio is kept. For example,
            // 2160x1440 gives a ratio of 0.5, so the image becomes 1080x720. toInt truncates, so
            // an edge can end a pixel short when the ratio is inexact.
            val ratio = maxPx.toFloat() / maxOf(w, h)
            Bitmap.createScaledBitmap(bitmap, (w * ratio).toInt(), (h * ratio).toInt(), true)
        } else bitmap

        // The millisecond timestamp in the name gives each upload its own file. mkdirs creates the
        // chat_images folder the first time.
        val file = File(context.cacheDir, "chat_images/upload_${System.currentTimeMillis()}.jpg")
        file.parentFile?.mkdirs()
        // The JPEG is written at quality 70, and use closes the stream even if compress throws.
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, 70, it) }
        // When no resize happened, scaled is the same object as bitmap, and this check keeps it
        // from being recycled twice.
        if (scaled != bitmap) scaled.recycle()
        bitmap.recycle()

        val requestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("image", file.name, requestBody)
        // The cache file is deleted before the status check, so a non-success response or a thrown
        // upload still removes it.
        val response = try { uploadApi.uploadImage(part) } finally { file.delete() }
        // A non-success status throws with its HTTP code. A missing body or a null imageUrl throws
        // "Empty response".
        if (!response.isSuccessful) throw Exception("Upload failed: ${response.code()}")
        response.body()?.imageUrl ?: throw Exception("Empty response")
    }

    fun sendTyping() {
        socketManager.sendTyping()
    }

    fun clearChatMessages() {
        socketManager.clearChatMessages()
    }

    // ── Reactions ─────────────────────────────────────────────────────────────

    fun sendReaction(targetUserId: String, reaction: String) {
        socketManager.sendReaction(targetUserId, reaction)
    }

    // ── Meeting Points ────────────────────────────────────────────────────────

    fun createMeetingPoint(title: String?, lat: Double, lng: Double, meetingTime: String?) {
        socketManager.createMeetingPoint(title, lat, lng, meetingTime)
    }

    @Throws(JSONException::class)
    fun cancelMeetingPoint(meetingPointId: Long) {
        socketManager.cancelMeetingPoint(meetingPointId)
    }

    // ── SOS ───────────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    fun triggerSOS(lat: Double, lng: Double) = socketManager.triggerSOS(lat, lng)
    fun cancelSOS() = socketManager.cancelSOS()
    @Throws(JSONException::class)
    fun acknowledgeSOS(sosUserId: String) = socketManager.acknowledgeSOS(sosUserId)

    // ── DM ────────────────────────────────────────────────────────────────────

    fun sendDM(toUserId: String, message: String, imageUrl: String? = null) = socketManager.sendDM(toUserId, message, imageUrl)
    fun requestDMHistory(withUserId: String) = socketManager.requestDMHistory(withUserId)
    /**
     * The getter reads SocketManager on every access, so the value is never cached in this class.
     */
    val cachedUserId: String? get() = socketManager.cachedUserId

    // ── Store-and-forward ─────────────────────────────────────────────────────

    private val flushMutex = Mutex()

    /**
     * Forward pending location points from the local DB to the server in
     * batches of 50, oldest first, while the socket stays connected.
     * Sent points are deleted; stops as soon as a batch is only partly sent.
     * Flushes run one at a time, so two never read and send the same queued rows.
     */
    internal suspend fun flushPendingUpdates() = flushMutex.withLock {
        // Worked example with 120 queued rows and the socket up the whole time: batches of 50, 50
        // and 20 are sent and deleted, and then getOldest returns an empty list.
        var batch = pendingLocationDao.getOldest(50)
        while (batch.isNotEmpty()) {
            val sent = mutableListOf<Long>()
            for (point in batch) {
                // The connection is checked before every point, so a drop in the middle of a batch
                // stops sending right away.
                if (socketManager.connectionState.value) {
                    socketManager.emitLocationUpdate(
                        point.latitude, point.longitude,
                        point.altitude, point.speed, point.accuracy, point.bearing
                    )
                    sent.add(point.id)
                } else break
            }
            // Only the ids emitted in this pass are deleted. Whether a row is removed depends only
            // on the connection state at the moment it was emitted.
            if (sent.isNotEmpty()) pendingLocationDao.deleteByIds(sent)
            // If the socket drops after 30 of 50 points, those 30 are deleted and the loop ends.
            // The other 20, plus any later rows, wait for the next reconnect flush.
            if (sent.size < batch.size) break
            batch = pendingLocationDao.getOldest(50)
        }
    }

    // ── Route ─────────────────────────────────────────────────────────────────

    suspend fun getSessionRoute(sessionId: String): List<LocationPoint> {
        // A failed call, a non-success status, a null body and a thrown exception all give an
        // empty list. Callers therefore cannot tell an error from a session with no points.
        return try {
            val response = authApi.getSessionRoute(sessionId)
            if (response.isSuccessful) {
                response.body()?.points ?: emptyList()
            } else emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }
}
