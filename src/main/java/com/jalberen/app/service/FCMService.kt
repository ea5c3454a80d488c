/*
 * Receives Firebase Cloud Messaging events and turns them into system notifications. New
 * registration tokens are saved through TokenManager off the main thread. onMessageReceived reads
 * the data map's "type" key to choose the title and body text. For each, it prefers the
 * notification payload, then data-map fields, then localized string resources. Proximity,
 * meeting-point and untyped messages go through showNotification on the nearby-riders channel, and
 * SOS alerts go through showSOSNotification on a separate alarm channel. Both channels are
 * registered in onCreate, before any message is handled.
 */
package com.jalberen.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberen.app.MainActivity
import com.jalberen.app.R
import com.jalberen.app.data.local.TokenManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint(FirebaseMessagingService::class)
class FCMService : Hilt_FCMService() {

    @Inject lateinit var tokenManager: TokenManager
    /**
     * A scope owned by this service on the IO dispatcher; SupervisorJob keeps one failed token
     * save from cancelling later launches in the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The save runs asynchronously, so onNewToken returns before the token is stored.
        scope.launch { tokenManager.saveFcmToken(token) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val type = message.data["type"]
        val notification = message.notification
        // The notification payload wins over data-map fields; both may be null, and each branch
        // below fills any remaining gap from a string resource.
        val title = notification?.title ?: message.data["title"]
        val body = notification?.body ?: message.data["body"]

        when (type) {
            "proximity_alert" -> {
                // Missing fields become empty strings so the formatted resource still gets every
                // argument, e.g. a proximity alert with a username but no distanceKm formats with
                // an empty distance.
                val username = message.data["username"] ?: ""
                val distance = message.data["distanceKm"] ?: ""
                val proxTitle = title ?: getString(R.string.proximity_notification_title)
                val proxBody = body
                    ?: getString(R.string.proximity_notification_body, username, distance)
                showNotification(proxTitle, proxBody, CHANNEL_NEARBY_RIDERS)
            }
            "sos_alert" -> {
                val username = message.data["username"] ?: ""
                val sosTitle = title ?: getString(R.string.sos_notification_title)
                val sosBody = body
                    ?: getString(R.string.sos_notification_body, username)
                showSOSNotification(sosTitle, sosBody)
            }
            "meeting_point" -> {
                val username = message.data["username"] ?: ""
                val mpTitle = title ?: getString(R.string.meeting_point)
                val mpBody = body
                    ?: getString(R.string.meeting_point_notification_body, username)
                showNotification(mpTitle, mpBody, CHANNEL_NEARBY_RIDERS)
            }
            else -> {
                // An unknown or absent type is shown only when some title exists, so a message
                // with only a body is dropped; a missing body shows as empty text.
                if (title != null) {
                    showNotification(title, body ?: "", CHANNEL_NEARBY_RIDERS)
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Notification helpers
    // -------------------------------------------------------------------------

    private fun showNotification(title: String, body: String, channelId: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means notifications from this service share one
        // PendingIntent that just opens MainActivity; FLAG_IMMUTABLE is required on API 31 and
        // later.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        val manager = getSystemService(NotificationManager::class.java)!!
        // The % is applied before the +, so the ID is 2000 plus the remainder of the truncated
        // clock: a truncated value of 1234567 gives 2567. A negative truncated value gives a
        // negative remainder, so IDs span 1001 to 2999, and two posts with the same remainder
        // replace each other.
        manager.notify(NOTIFICATION_ID_BASE + System.currentTimeMillis().toInt() % 1000, notification)
    }

    private fun showSOSNotification(title: String, body: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // On API 26 and later the SOS channel's own importance and vibration settings govern, so
        // the priority and vibration set here matter mainly on older devices.
        val notification = NotificationCompat.Builder(this, CHANNEL_SOS)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVibrate(longArrayOf(0L, 500L, 200L, 500L, 200L, 500L))
            .build()

        val manager = getSystemService(NotificationManager::class.java)!!
        // A fixed ID means a new SOS alert replaces the previous one instead of stacking.
        manager.notify(9999, notification)
    }

    // -------------------------------------------------------------------------
    // Notification channels (API 26+)
    // -------------------------------------------------------------------------

    private fun createNotificationChannels() {
        val manager = getSystemService(NotificationManager::class.java)!!

        val nearbyChannel = NotificationChannel(
            CHANNEL_NEARBY_RIDERS,
            getString(R.string.nearby_riders_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = getString(R.string.nearby_riders_channel_description)
        }

        // The SOS channel has the same vibration pattern as showSOSNotification and requests Do
        // Not Disturb bypass.
        val sosChannel = NotificationChannel(
            CHANNEL_SOS,
            getString(R.string.sos_channel_name),
            NotificationManager.IMPORTANCE_MAX
        ).apply {
            description = getString(R.string.sos_channel_description)
            enableVibration(true)
            vibrationPattern = longArrayOf(0L, 500L, 200L, 500L, 200L, 500L)
            setBypassDnd(true)
        }

        // Re-creating a channel whose ID already exists does not fail, but only its name and
        // description are updated, so importance or vibration changes here do not reach existing
        // installs.
        manager.createNotificationChannel(nearbyChannel)
        manager.createNotificationChannel(sosChannel)
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate() {
        super.onCreate()
        // Channels must exist before the first notify call on API 26 and later, so they are
        // registered once here rather than per message.
        createNotificationChannels()
    }

    // -------------------------------------------------------------------------
    // Companion
    // -------------------------------------------------------------------------

    companion object {
        private const val CHANNEL_NEARBY_RIDERS = "nearby_riders"
        private const val CHANNEL_SOS = "sos_alerts"
        private const val NOTIFICATION_ID_BASE = 2000
    }
}
