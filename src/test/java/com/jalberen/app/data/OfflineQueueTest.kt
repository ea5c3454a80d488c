/*
 * Checks the offline queue end to end. TrackingRepository writes through its own SocketManager,
 * which reaches the stub only through Relay, so cut() makes the socket drop and stay offline until
 * up is set again. Fixes emitted while offline are expected as Room rows. After reconnecting they
 * must appear on the server route oldest first, while a row created 31 minutes earlier must not.
 * The last part checks that thirty fixes sent while connected each arrive exactly once.
 */
package com.jalberen.app.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.jalberen.app.TestAccount
import com.jalberen.app.data.local.NetworkMonitor
import com.jalberen.app.data.local.db.AppDatabase
import com.jalberen.app.data.local.db.PendingLocationEntity
import com.jalberen.app.data.remote.socket.SocketManager
import com.jalberen.app.data.repository.TrackingRepository
import com.jalberen.app.di.AppModule
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The offline queue: TrackingRepository with Room and the socket, whose connection to the stub is cut and restored. */
@RunWith(RobolectricTestRunner::class)
class OfflineQueueTest {
    /** A loopback TCP relay to the server stub that can drop every connection and refuse new ones. */
    private class Relay(target: URI) {
        /**
         * Port 0 lets the system pick a free port, which url reports.
         */
        private val server = ServerSocket(0)
        private val open = mutableListOf<Socket>()
        /**
         * Written by the test thread and read by the accept loop, hence volatile.
         */
        @Volatile var up = true
        val url = "http://127.0.0.1:${server.localPort}"

        init {
            thread(isDaemon = true) {
                while (true) {
                    val client = server.accept()
                    // While down, connections are still accepted but closed at once, so reconnect
                    // attempts fail until up is true again.
                    if (!up) { client.close(); continue }
                    val upstream = Socket(target.host, target.port)
                    synchronized(open) { open += listOf(client, upstream) }
                    // Each pump closes the other end when its copy ends, so closing either socket
                    // of a pair tears down both directions.
                    thread(isDaemon = true) { runCatching { client.getInputStream().copyTo(upstream.getOutputStream()) }; upstream.close() }
                    thread(isDaemon = true) { runCatching { upstream.getInputStream().copyTo(client.getOutputStream()) }; client.close() }
                }
            }
        }

        fun cut() {
            up = false
            synchronized(open) { open.forEach { it.close() }; open.clear() }
        }
    }

    @Test
    fun fixesRecordedOfflineAreSentOldestFirstAfterReconnectAndStaleOnesDropped() = runBlocking {
        val me = TestAccount("ana").register()
        val relay = Relay(URI(System.getProperty("jalberen.server.url")))
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val dao = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build().pendingLocationDao()
        val socket = SocketManager(me.tokenManager, AppModule.provideGson())
        val repo = TrackingRepository(socket, me.authApi, AppModule.provideUploadApi(me.retrofit), dao, NetworkMonitor(context))
        socket.connect(relay.url)
        withTimeout(10_000) { socket.connectionState.first { it } }

        val started = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { socket.trackingStarted.first() } }
        repo.startTracking("walk", 44.0, 17.0)
        val sessionId = started.await().sessionId
        repo.emitLocationUpdate(44.001, 17.0, null, 1.2f, 5f)

        relay.cut()
        withTimeout(10_000) { socket.connectionState.first { !it } }
        listOf(44.002, 44.003, 44.004).forEachIndexed { queued, latitude ->
            repo.emitLocationUpdate(latitude, 17.0, null, 1.2f, 5f)
            // Each offline fix must show up as one more queued row before the next is sent: at
            // least one row after the first fix, at least three after the third.
            withTimeout(5_000) { while (dao.getOldest(50).size <= queued) delay(20) }
        }
        // A row created 31 minutes ago, at a latitude of 45.0 that no emitted fix uses. The route
        // asserted below has no 45.0, so this row must be dropped rather than sent.
        dao.insert(PendingLocationEntity(sessionId = sessionId, latitude = 45.0, longitude = 17.0, altitude = null, speed = null,
            accuracy = null, bearing = null, recordedAt = "", createdAt = System.currentTimeMillis() - 31 * 60_000L))

        relay.up = true
        val route = withTimeout(30_000) {
            var points = me.authApi.getSessionRoute(sessionId).body()!!.points
            while (points.size < 4) { delay(200); points = me.authApi.getSessionRoute(sessionId).body()!!.points }
            points
        }
        assertEquals(listOf(44.001, 44.002, 44.003, 44.004), route.map { it.latitude })
        withTimeout(5_000) { while (dao.getOldest(50).isNotEmpty()) delay(50) }

        // Fixes close together while connected: each one is sent once.
        val close = (1..30).map { 46.0 + it / 1000.0 }
        close.forEach { repo.emitLocationUpdate(it, 17.0, null, 1.2f, 5f) }
        withTimeout(5_000) { while (dao.getOldest(50).isNotEmpty()) delay(50) }
        delay(500)
        // The first four route points are the earlier fixes. Comparing the sorted rest to the
        // thirty distinct values fails on any duplicate or loss, while the order is not checked.
        assertEquals(close, me.authApi.getSessionRoute(sessionId).body()!!.points.map { it.latitude }.drop(4).sorted())
        socket.disconnect()
    }
}
