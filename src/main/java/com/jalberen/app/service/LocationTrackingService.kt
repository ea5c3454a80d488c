package com.jalberen.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.jalberen.app.MainActivity
import com.jalberen.app.R
import com.jalberen.app.data.repository.TrackingRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

// LocationTracking foreground service.
// Uses SpeedTier-based interval adjustment, autopause (stationary >10s), and keepalive (45s).
@AndroidEntryPoint(Service::class)
class LocationTrackingService : Hilt_LocationTrackingService() {

    @Inject
    lateinit var trackingRepository: TrackingRepository

    // Assigned in onCreate().
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    private var locationCallback: LocationCallback? = null
    /**
     * Starts at the fastest tier, so the first request uses the 3 s interval until readings show a
     * slower tier.
     */
    private var currentTier: SpeedTier = SpeedTier.CYCLING

    // Stationary tracking for autopause
    private var stationaryStartTime: Long = 0L
    private var isAutopaused: Boolean = false
    private var lastKeepAliveTime: Long = 0L

    // Hysteresis: track pending tier and consecutive qualifying reading count
    private var pendingTier: SpeedTier? = null
    private var pendingTierCount: Int = 0

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as delivered on a sticky restart, matches neither action, so tracking is
        // not restarted here.
        when (intent?.action) {
            ACTION_START -> {
                // A missing extra defaults to "bike". The value only affects the notification
                // text.
                val activityType = intent.getStringExtra(EXTRA_ACTIVITY_TYPE) ?: "bike"
                startTracking(activityType)
            }
            ACTION_STOP -> stopTracking()
        }
        return START_STICKY
    }

    private fun startTracking(activityType: String) {
        // Reset tier state for each new tracking session
        currentTier = SpeedTier.CYCLING
        pendingTier = null
        pendingTierCount = 0
        stationaryStartTime = 0L
        isAutopaused = false
        // Starting the keepalive clock here means no keepalive can fire within 45 s of session
        // start.
        lastKeepAliveTime = System.currentTimeMillis()
        trackingRepository.setAutopaused(false)

        val notification = buildNotification(activityType)
        // Foreground status is entered before location updates are requested.
        startForeground(NOTIFICATION_ID, notification)

        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            currentTier.intervalMs
        )
            .setMinUpdateDistanceMeters(LOCATION_MIN_DISTANCE_M)
            .build()

        // A start while already tracking replaces the running request instead of adding a second.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                result.lastLocation?.let { location ->
                    val speedMs = if (location.hasSpeed()) location.speed else null
                    // A fix without speed counts as moving below. It clears the stationary clock,
                    // ends autopause and leaves tier state untouched.
                    val now = System.currentTimeMillis()

                    // Autopause logic — check before emitting
                    if (speedMs != null && speedMs < AUTOPAUSE_SPEED_THRESHOLD_MS) {
                        // Moving slowly or stopped — track stationary duration
                        if (stationaryStartTime == 0L) {
                            // The first slow fix only starts the clock. Pausing needs a later slow
                            // fix at least 10 s on: with 3 s fixes at 0, 3, 6, 9 and 12 s, the
                            // pause begins at 12 s.
                            stationaryStartTime = now
                        } else if (!isAutopaused && now - stationaryStartTime >= AUTOPAUSE_DELAY_MS) {
                            isAutopaused = true
                            trackingRepository.setAutopaused(true)
                        }
                    } else {
                        // Moving normally — clear autopause state
                        if (isAutopaused) {
                            isAutopaused = false
                            trackingRepository.setAutopaused(false)
                        }
                        // Any fix at or above the threshold resets the clock, so slowness must be
                        // unbroken for a pause.
                        stationaryStartTime = 0L
                    }

                    // Reads the pause state just decided for this same fix.
                    if (!isAutopaused) {
                        // Normal movement: emit the location update
                        trackingRepository.emitLocationUpdate(
                            latitude = location.latitude,
                            longitude = location.longitude,
                            altitude = if (location.hasAltitude()) location.altitude else null,
                            speed = speedMs,
                            accuracy = if (location.hasAccuracy()) location.accuracy else null,
                            bearing = if (location.hasBearing()) location.bearing else null
                        )
                        // Every normal emit restarts the keepalive clock, so the first keepalive
                        // comes 45 s after the last emitted fix, not after the pause began. If the
                        // last emit was at 9 s, the keepalive fires on the first fix at or after
                        // 54 s.
                        lastKeepAliveTime = now
                    } else {
                        // In autopause: only update the local position
                        trackingRepository.updateLocalPosition(
                            latitude = location.latitude,
                            longitude = location.longitude,
                            speed = speedMs,
                            accuracy = if (location.hasAccuracy()) location.accuracy else null
                        )

                        // Keepalive: emit an update every 45 seconds while autopaused
                        if (now - lastKeepAliveTime >= KEEPALIVE_INTERVAL_MS) {
                            trackingRepository.emitLocationUpdate(
                                latitude = location.latitude,
                                longitude = location.longitude,
                                altitude = if (location.hasAltitude()) location.altitude else null,
                                speed = speedMs,
                                accuracy = if (location.hasAccuracy()) location.accuracy else null,
                                bearing = if (location.hasBearing()) location.bearing else null
                            )
                            lastKeepAliveTime = now
                        }
                    }

                    // Determine incoming speed tier and evaluate for tier change (always run)
                    if (speedMs != null) {
                        // Boundaries in m/s: below 0.556 is STATIONARY, below 2.778 is WALKING,
                        // anything else is CYCLING. A speed of 0.52 counts as STATIONARY here but
                        // does not count toward autopause, whose limit is 0.5.
                        val incomingTier = when {
                            speedMs < SPEED_THRESHOLD_WALKING_MS -> SpeedTier.STATIONARY
                            speedMs < SPEED_THRESHOLD_CYCLING_MS -> SpeedTier.WALKING
                            else -> SpeedTier.CYCLING
                        }
                        // This also runs while autopaused, so the interval keeps adapting during a
                        // pause.
                        evaluateTierChange(incomingTier)
                    }
                }
            }
        }

        try {
            // Assigned just above.
            val callback = locationCallback!!
            // Callbacks arrive on the main looper, the same thread as onStartCommand, so the state
            // fields are only changed from one thread.
            fusedLocationClient.requestLocationUpdates(
                request,
                callback,
                Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            // Location permission not granted; stop service gracefully
            stopSelf()
        }
    }

    private fun stopTracking() {
        // Updates are removed before the reference is cleared. A repeated stop finds null and
        // skips the removal.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
        // Removes the notification along with foreground status.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    // Applies speed-based interval adapter with 2-consecutive-reading hysteresis.
    // A tier transition only fires after TIER_CHANGE_THRESHOLD consecutive readings in the SAME new tier,
    // preventing GPS noise near boundaries from causing interval thrashing.
    private fun evaluateTierChange(newTier: SpeedTier) {
        // A reading in the current tier cancels any pending change, so one stray fix restarts the
        // count.
        if (newTier == currentTier) {
            // Already in this tier — reset pending state
            pendingTier = null
            pendingTierCount = 0
            return
        }
        // A change needs TIER_CHANGE_THRESHOLD matching readings in a row. From CYCLING, WALKING
        // then WALKING switches on the second reading. WALKING, CYCLING, WALKING never switches.
        // WALKING, STATIONARY, STATIONARY switches to STATIONARY.
        if (newTier == pendingTier) {
            pendingTierCount++
            if (pendingTierCount >= TIER_CHANGE_THRESHOLD) {
                // Re-register GPS updates directly at new interval
                currentTier = newTier
                pendingTier = null
                pendingTierCount = 0
                // Pending state is already cleared, so counting starts fresh at the new interval.
                reRegisterLocationUpdates(newTier.intervalMs)
            }
        } else {
            // New candidate tier — start counting
            pendingTier = newTier
            pendingTierCount = 1
        }
    }

    /**
     * Re-registers location updates with a new interval in-process.
     * Called directly from GPS callback — avoids startService() which would
     * reset tier state and re-trigger startForeground().
     */
    private fun reRegisterLocationUpdates(intervalMs: Long) {
        // After stopTracking the callback is null, and no re-registration happens.
        val callback = locationCallback ?: return
        // The same callback object is reused, so autopause and tier state carry over unchanged.
        fusedLocationClient.removeLocationUpdates(callback)
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            intervalMs
        )
            .setMinUpdateDistanceMeters(LOCATION_MIN_DISTANCE_M)
            .build()
        try {
            fusedLocationClient.requestLocationUpdates(request, callback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // Updates were already removed above, so on failure the service stops with no request
            // active.
            stopSelf()
        }
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            getString(R.string.tracking_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.tracking_channel_description)
        }
        // Low importance keeps the ongoing notification silent.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    private fun buildNotification(activityType: String) = NotificationCompat.Builder(
        this, NOTIFICATION_CHANNEL_ID
    )
        .setContentTitle(getString(R.string.tracking_notification_title))
        .setContentText(
            "${getString(R.string.tracking_notification_text)} - ${activityType.replaceFirstChar { it.uppercase() }}"
        )
        .setSmallIcon(android.R.drawable.ic_menu_mylocation)
        .setContentIntent(
            PendingIntent.getActivity(
                this,
                0,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        .setOngoing(true)
        .build()

    override fun onDestroy() {
        super.onDestroy()
        // Covers exits that bypass stopTracking, such as stopSelf after a SecurityException.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
    }

    companion object {
        const val ACTION_START = "ACTION_START"
        const val ACTION_STOP = "ACTION_STOP"
        const val EXTRA_ACTIVITY_TYPE = "EXTRA_ACTIVITY_TYPE"
        private const val NOTIFICATION_CHANNEL_ID = "location_tracking"
        private const val NOTIFICATION_ID = 1001

        // Speed thresholds for tier calculation (m/s)
        private const val SPEED_THRESHOLD_WALKING_MS = 0.556f   // 2 km/h
        private const val SPEED_THRESHOLD_CYCLING_MS = 2.778f   // 10 km/h

        // Autopause thresholds
        private const val AUTOPAUSE_SPEED_THRESHOLD_MS = 0.5f   // ~1.8 km/h — "near zero"
        private const val AUTOPAUSE_DELAY_MS = 10_000L          // 10 seconds stationary before pause
        private const val KEEPALIVE_INTERVAL_MS = 45_000L       // emit every 45 seconds while paused

        // No minimum movement: a still rider keeps getting fixes, which autopause and keepalive need.
        private const val LOCATION_MIN_DISTANCE_M = 0f

        // Hysteresis: 2 consecutive readings in a new tier are required before committing the transition
        private const val TIER_CHANGE_THRESHOLD = 2

        /**
         * Slower tiers poll less often: 12 s stationary, 5 s walking, 3 s cycling.
         */
        enum class SpeedTier(val intervalMs: Long) {
            STATIONARY(intervalMs = 12_000L),
            WALKING(intervalMs = 5_000L),
            CYCLING(intervalMs = 3_000L)
        }
    }
}
