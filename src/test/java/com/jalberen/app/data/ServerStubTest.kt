/*
 * Exercises the real client classes through TestAccount against the running stub, each account
 * with a fresh random username. Socket events are awaited by collectors started UNDISPATCHED
 * before the action that causes them, so the event cannot arrive before anyone listens.
 */
package com.jalberen.app.data

import com.jalberen.app.TestAccount
import com.jalberen.app.data.repository.FriendsRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's repositories and SocketManager, as AppModule builds them, against the running server stub. */
@RunWith(RobolectricTestRunner::class)
class ServerStubTest {
    @Test
    fun registerThenLogIn() = runBlocking {
        val ana = TestAccount("ana")
        assertEquals(ana.username, ana.auth.register(ana.username, "secret1").getOrThrow().username)
        // Registering the same username again must fail.
        assertTrue(ana.auth.register(ana.username, "secret1").isFailure)
        assertEquals("Invalid username or password", ana.auth.login(ana.username, "wrong1").exceptionOrNull()?.message)
        assertEquals(ana.username, ana.auth.login(ana.username, "secret1").getOrThrow().username)
        // getMe succeeds with the token the last login stored.
        assertEquals(ana.username, ana.auth.getMe().getOrThrow().username)
    }

    @Test
    fun friendRequestReachesTheOtherAccountOverTheSocket() = runBlocking {
        val ana = TestAccount("ana").register()
        val bo = TestAccount("bo").register().connect()
        val received = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { bo.socket.friendRequestReceived.first() } }

        assertTrue(FriendsRepository(ana.authApi).sendRequest(bo.username).isSuccess)
        assertEquals(ana.username, received.await().requesterUsername)

        val boFriends = FriendsRepository(bo.authApi).apply { refreshPendingRequests() }
        // ana's request is the only pending one, and accepting it by id puts ana in bo's friends.
        assertTrue(boFriends.acceptRequest(boFriends.pendingRequests.value.single().id).isSuccess)
        assertEquals(listOf(ana.username), boFriends.friends.value.map { it.username })
        bo.socket.disconnect()
    }

    @Test
    fun recordedSessionHasItsRouteAndALeaderboardEntry() = runBlocking {
        val ana = TestAccount("ana").register().connect()
        val started = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { ana.socket.trackingStarted.first() } }
        ana.socket.startTracking("run", 43.85, 18.40)
        val sessionId = started.await().sessionId
        // Each fix is 0.001 degrees, about 111 m, north of the last one.
        listOf(43.851, 43.852, 43.853).forEach { ana.socket.emitLocationUpdate(it, 18.40, null, 2.5f, 5f) }
        val route = withTimeout(10_000) {
            var points = ana.authApi.getSessionRoute(sessionId).body()!!.points
            // Polls without pause until all three fixes are stored.
            while (points.size < 3) points = ana.authApi.getSessionRoute(sessionId).body()!!.points
            points
        }
        assertEquals(listOf(43.851, 43.852, 43.853), route.map { it.latitude })

        ana.socket.stopTracking()
        // Waits for a leaderboard that includes ana after stopTracking, then takes her single
        // entry; 2 × 0.111 km × 3 is about 0.67, within 0.05 of 0.7.
        val entry = withTimeout(10_000) { ana.socket.leaderboard.first { board -> board.any { it.userId == ana.userId } } }
            .single { it.userId == ana.userId }
        // Two steps of about 111 m running, at three points a kilometre.
        assertEquals(0.7, entry.points, 0.05)
        ana.socket.disconnect()
    }
}
