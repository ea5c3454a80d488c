/*
 * Tests the repositories one HTTP exchange at a time. setUp starts a fresh MockWebServer, sets
 * jalberen.server.url to its root and then builds Retrofit and AuthApi through AppModule; tearDown
 * puts the stub's URL back. Each test enqueues responses in the exact order the repository issues
 * its calls, because MockWebServer answers in queue order. It then checks the returned Result,
 * what TokenManager stored and, through takeRequest, what was sent.
 */
package com.jalberen.app.data

import androidx.test.core.app.ApplicationProvider
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.data.remote.api.AuthApi
import com.jalberen.app.data.remote.socket.SocketManager
import com.jalberen.app.data.repository.AuthRepository
import com.jalberen.app.data.repository.FriendsRepository
import com.jalberen.app.data.repository.LeaderboardRepository
import com.jalberen.app.data.repository.StravaRepository
import com.jalberen.app.di.AppModule
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

/** The repositories over Retrofit as AppModule builds it, against a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val server = MockWebServer()
    /**
     * Read when the instance is built, before setUp overwrites the property.
     */
    private val stubUrl = System.getProperty("jalberen.server.url")
    private lateinit var tokenManager: TokenManager
    private lateinit var retrofit: Retrofit
    private lateinit var authApi: AuthApi

    @Before
    fun setUp() {
        server.start()
        System.setProperty("jalberen.server.url", server.url("/").toString())
        tokenManager = TokenManager(ApplicationProvider.getApplicationContext())
        retrofit = AppModule.provideRetrofit(AppModule.provideOkHttpClient(tokenManager), AppModule.provideGson())
        authApi = AppModule.provideAuthApi(retrofit)
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.setProperty("jalberen.server.url", stubUrl)
    }

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    @Test
    fun authStoresTokenSendsItAndLogoutClearsIt() = runBlocking {
        val repo = AuthRepository(authApi, AppModule.provideUploadApi(retrofit), tokenManager)
        server.enqueue(json("""{"error":"Invalid credentials"}""", 401))
        // A 401 becomes a failure whose message is the error field, and no token is stored.
        assertEquals("Invalid credentials", repo.login("ana", "wrong").exceptionOrNull()?.message)
        assertNull(tokenManager.getToken())

        // The device's FCM token, stored by FCMService, is registered after the sign-in.
        tokenManager.saveFcmToken("fcm-1")
        server.enqueue(json("""{"token":"t1","user":{"id":"u1","username":"ana","avatar_url":null,"auth_provider":"local"}}"""))
        server.enqueue(json("""{"success":true}"""))
        assertEquals("ana", repo.login("ana", "secret").getOrThrow().username)
        assertEquals("t1", tokenManager.getToken())
        assertEquals("u1", tokenManager.getUserId())
        // The first two recorded requests are the failed and the successful login, so the third is
        // the token registration.
        server.takeRequest(); server.takeRequest()
        val registration = server.takeRequest()
        assertEquals("/api/notifications/register-token", registration.path)
        assertEquals("Bearer t1", registration.getHeader("Authorization"))
        assertTrue("fcm-1" in registration.body.readUtf8())

        server.enqueue(json("""{"user":{"id":"u1","username":"ana","avatar_url":null,"auth_provider":"local"}}"""))
        repo.getMe().getOrThrow()
        assertEquals("Bearer t1", server.takeRequest().getHeader("Authorization"))

        repo.logout()
        assertNull(tokenManager.getToken())
        assertNull(tokenManager.usernameFlow.value)
    }

    @Test
    fun friendsRefreshSendFailureAndSearchRule() = runBlocking {
        val repo = FriendsRepository(authApi)
        server.enqueue(json("""{"friendship":{"id":7,"status":"pending"}}"""))
        server.enqueue(json("""{"friends":[{"id":"u2","username":"bo"}]}"""))
        server.enqueue(json("""{"requests":[]}"""))
        // A successful send uses all three queued responses: the request itself, then the friends
        // list and the pending requests, which fill the repository's state.
        assertTrue(repo.sendRequest("bo").isSuccess)
        assertEquals(listOf("bo"), repo.friends.value.map { it.username })

        server.enqueue(json("""{"error":"User not found"}""", 404))
        // Unlike the login failure, this message is the whole error body, not its error field.
        assertEquals("""{"error":"User not found"}""", repo.sendRequest("nobody").exceptionOrNull()?.message)
        server.enqueue(json("", 500))
        // A refresh that gets a 500 leaves the earlier friends list in place.
        repo.refreshFriends()
        assertEquals(listOf("bo"), repo.friends.value.map { it.username })

        val before = server.requestCount
        // A one-letter query sends no request; a two-letter one sends exactly one.
        repo.searchUsers("b")
        assertEquals(before, server.requestCount)
        server.enqueue(json("""{"users":[{"id":"u3","username":"bojan"}]}"""))
        repo.searchUsers("bo")
        assertEquals(before + 1, server.requestCount)
        assertEquals(listOf("bojan"), repo.searchResults.value.map { it.username })
        // No response is queued for x, and the results are expected empty right after, so a
        // one-letter query also clears earlier results.
        repo.searchUsers("x")
        assertTrue(repo.searchResults.value.isEmpty())
    }

    @Test
    fun leaderboardSeedsOnlyWhatTheSocketHasNotFilled() = runBlocking {
        val socketManager = SocketManager(tokenManager, AppModule.provideGson())
        val repo = LeaderboardRepository(AppModule.provideLeaderboardApi(retrofit), socketManager)
        server.enqueue(json("""{"entries":[{"userId":"u1","username":"ana","points":12.5}]}"""))
        server.enqueue(MockResponse().setResponseCode(204))
        // The 204 for the previous winner leaves it null.
        repo.fetchAndSeedLeaderboard()
        repo.fetchAndSeedPreviousWinner()
        assertEquals(12.5, repo.leaderboard.value.single().points, 0.0)
        assertNull(repo.previousWinner.value)

        server.enqueue(json("""{"entries":[{"userId":"u2","username":"bo","points":1}]}"""))
        server.enqueue(json("""{"userId":"u2","username":"bo","points":30}"""))
        repo.fetchAndSeedLeaderboard()
        repo.fetchAndSeedPreviousWinner()
        // The second fetch does not replace entries already held, so ana stays. The previous
        // winner, still null, is filled from the second response.
        assertEquals("ana", repo.leaderboard.value.single().username)
        assertEquals("bo", repo.previousWinner.value?.username)
    }

    @Test
    fun stravaFailureCarriesTheServerErrorText() = runBlocking {
        val repo = StravaRepository(AppModule.provideStravaApi(retrofit))
        server.enqueue(json("""{"error":"strava_not_linked"}""", 400))
        // A 400 with an error field fails with that field's text.
        assertEquals("strava_not_linked", repo.uploadActivity("s1").exceptionOrNull()?.message)
        server.enqueue(json("""{"success":false,"activityId":null,"activityUrl":null,"error":"Authorization Error"}"""))
        // A 200 whose success is false also fails, with the body's error text.
        assertEquals("Authorization Error", repo.uploadActivity("s1").exceptionOrNull()?.message)
        server.enqueue(json("""{"success":true,"activityId":5,"activityUrl":"https://www.strava.com/activities/5","error":null}"""))
        assertEquals(5L, repo.uploadActivity("s1").getOrThrow().activityId)
    }
}
