/*
 * Drives the map screen against the server with real accounts. A second account connects over its
 * socket and records at a chosen spot, so that the app sees another rider. Tests open the map with
 * a saved login and, when asked, a simulated GPS fix. They then check the GeoJSON sources the map
 * draws, the camera position and the texts on screen. Rider markers, following, navigation routes,
 * the leaderboard, friends, offline handling and logout each get their own test.
 */
package com.jalberen.app

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.compose.runtime.mutableStateOf
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.data.model.ActiveRider
import com.jalberen.app.data.repository.FriendsRepository
import com.jalberen.app.data.repository.TrackingRepository
import com.jalberen.app.service.LocationTrackingService
import com.jalberen.app.ui.screens.map.RiderMarkersUpdater
import com.jalberen.app.ui.screens.map.getMarkerImageName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.math.abs
import kotlin.random.Random
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.geojson.LineString
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The map screen through MainActivity, with another rider on the server stub. */
@RunWith(RobolectricTestRunner::class)
class MapFlowTest : AppFlowBase() {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /** The app's own singletons, as Hilt hands them to the tracking service and the activity. */
    private fun trackingRepository(): TrackingRepository =
        Robolectric.setupService(LocationTrackingService::class.java).trackingRepository

    private fun tokenManager(): TokenManager {
        var tokenManager: TokenManager? = null
        // onActivity runs the block on the activity, which is how the injected field is read; the
        // !! throws if no activity has been launched.
        scenario!!.onActivity { tokenManager = it.tokenManager }
        return tokenManager!!
    }

    /** Another rider recording a run at the given position. */
    private fun riderAt(lat: Double, lng: Double): TestAccount = TestAccount("bo").register().connect().apply {
        runBlocking {
            // Started undispatched so that first() subscribes to trackingStarted before
            // startTracking can emit, and the start event cannot be missed; the wait gives up
            // after 10 s.
            val started = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { socket.trackingStarted.first() } }
            socket.startTracking("run", lat, lng)
            started.await()
            socket.emitLocationUpdate(lat, lng, null, 3f, 5f)
        }
    }

    private fun openMapAs(me: TestAccount, at: LatLng? = null) {
        if (at != null) {
            // The permission and the GPS fix are set before launch, so the app's first location is
            // the given position.
            shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
            val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = at.latitude; longitude = at.longitude; time = System.currentTimeMillis() }
            shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        }
        // Saves the account's token again along with its id and name, so the app starts signed in
        // as this account; the !! throws if the account holds no token.
        me.tokenManager.let { runBlocking { it.saveAuth(it.tokenFlow.value!!, me.userId, me.username) } }
        launch()
        waitForText("Sedmična tabela")
    }

    @Test
    fun riderIsShownTappedFollowedAndNavigatedTo() {
        // A place of its own, away from riders that other tests left on the stub.
        val lat = 43.0 + Random.nextInt(100) / 100.0
        // Steps of 0.01 degrees: for example, nextInt giving 37 puts the rider at longitude 18.37.
        val lng = 18.0 + Random.nextInt(100) / 100.0
        val bo = riderAt(lat, lng)
        // The signed-in account stands 0.01° north and 0.01° east of the rider, which sets where
        // the route starts and where centring returns to later.
        openMapAs(TestAccount("ana").register(), at = LatLng(lat + 0.01, lng + 0.01))
        waitForFeatures("riders-source") { f -> f.any { it.getStringProperty("username") == bo.username } }

        // A marker update cancelled while an avatar loads, from a server that never answers, adds no letter marker
        // under the avatar's name.
        java.net.ServerSocket(0).use { silent ->
            val rider = ActiveRider("u-avatar", "cy", "http://127.0.0.1:${silent.localPort}/a.png", "s-avatar", latitude = lat, longitude = lng)
            // The avatar URL points at a local port that listens but never answers, so the image
            // load inside the updater hangs until the job is cancelled.
            val update = CoroutineScope(Dispatchers.Main).launch {
                RiderMarkersUpdater(listOf(rider), context, "riders-source", mutableStateOf(map()), mutableStateOf(""))(this)
            }
            // About a second of real time with the looper idled, so the update gets as far as the
            // stuck image load.
            repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
            update.cancel()
            // Waits for the cancellation to finish before the style is read, so no late marker can
            // slip in after the check.
            compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); update.isCompleted }
            // The name checked is the one getMarkerImageName derives for this rider with its third
            // argument true.
            assertNull(map().style!!.getImage(getMarkerImageName("cy", "u-avatar", true)))
        }

        // A tap on the rider's own coordinates lands on its marker.
        tapMap(LatLng(lat, lng))
        waitForText("Prati")
        click("Prati")
        waitForText("Prestani pratiti")
        // Following moves the camera onto the rider's latitude.
        assertEquals(lat, map().cameraPosition.target.latitude, 1e-6)

        click("Navigiraj")
        waitForFeatures("nav-route-source") { it.isNotEmpty() }
        val line = features("nav-route-source").single().geometry() as LineString
        // The route runs from the signed-in position (lng + 0.01) to the rider (lng).
        assertEquals(lng + 0.01, line.coordinates().first().longitude(), 1e-6)
        assertEquals(lng, line.coordinates().last().longitude(), 1e-6)

        // The route follows the rider: 30 s later it is fetched again to the new position.
        bo.socket.emitLocationUpdate(lat - 0.01, lng, null, 3f, 5f)
        // Waits until the repository holds the rider's new position, so that the refetch triggered
        // below uses it and not the old one.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); trackingRepository().activeRiders.value.any { it.latitude == lat - 0.01 } }
        // Moves the looper clock on by 30 s so that the route's timed refetch fires.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS)
        waitForFeatures("nav-route-source") { f ->
            abs(((f.singleOrNull()?.geometry() as? LineString)?.coordinates()?.last()?.latitude() ?: 0.0) - (lat - 0.01)) < 1e-6
        }

        click("Zaustavi rutu")
        waitForFeatures("nav-route-source") { it.isEmpty() }
        clickIcon("Centriraj na mene")
        // Centring returns the camera to the simulated fix at lat + 0.01.
        compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); abs(map().cameraPosition.target.latitude - (lat + 0.01)) < 1e-6 }
        bo.socket.disconnect()
    }

    @Test
    fun leaderboardShowsTheWeekFiltersByFriendsAndExplainsScoring() {
        // A long run (about 55 km), so that the week's board lists it first.
        val bo = riderAt(43.85, 18.40)
        // 0.5° of latitude north of the start, about 55.6 km at 111.2 km per degree.
        bo.socket.emitLocationUpdate(44.35, 18.40, null, 3f, 5f)
        // Stopping before the server holds both points would end the session with only one.
        compose.waitUntil(5_000) { runBlocking { bo.authApi.getSessionRoute(bo.socket.currentSessionId!!).body()!!.points.size == 2 } }
        bo.socket.stopTracking()
        openMapAs(TestAccount("ana").register())
        clickIcon("Proširi")
        waitForText(bo.username)
        click("Prijatelji")
        waitForText("Nijedan prijatelj nije vozio ove sedmice")
        click("Kako se boduje?")
        waitForText("Trčanje: 3 boda po km")
    }

    @Test
    fun friendsDialogSearchesSendsAndAccepts() {
        val bo = TestAccount("bo").register()
        val cy = TestAccount("cy").register()
        val ana = TestAccount("ana").register()
        // The request is sent before the app opens, so it is already pending when the requests tab
        // loads.
        runBlocking { FriendsRepository(cy.authApi).sendRequest(ana.username) }
        openMapAs(ana)

        clickIcon("Prijatelji")
        waitForText("Još nemaš prijatelja")
        click("Zahtjevi")
        waitForText(cy.username)
        clickIcon("Prihvati")
        // Several nodes carry this text, and the second one found is clicked to go back to the
        // list.
        compose.onAllNodes(hasText("Prijatelji"))[1].performClick()
        waitForText(cy.username)

        click("Pretraga")
        compose.onNode(hasSetTextAction()).performTextInput(bo.username)
        waitForText("Dodaj prijatelja")
        click("Dodaj prijatelja")
        waitForText("Zahtjev poslan")
        val boRequests = FriendsRepository(bo.authApi).apply { runBlocking { refreshPendingRequests() } }
        // Checked on the server through the receiving account's own repository, not on the app's
        // screen.
        assertEquals(listOf(ana.username), boRequests.pendingRequests.value.map { it.requesterUsername })
    }

    @Test
    fun offlineBannerAndSocketErrorSnackbar() {
        openMapAs(TestAccount("ana").register())
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // Tells every registered network callback that the active network is lost, as happens when
        // the device goes offline.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        waitForText("Nisi povezan na internet")
        // The wait ends once the repository reports a connection, so that the request below
        // reaches the server.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); trackingRepository().connectionState.value }
        // No meeting point has this id, so the server answers with an error, which the app shows
        // in a snackbar.
        trackingRepository().cancelMeetingPoint(999_999)
        waitForText("Meeting point not found")
    }

    @Test
    fun logoutFromTheDialogAndWhenTheTokenDisappears() {
        openMapAs(TestAccount("ana").register())
        clickIcon("Odjavi se")
        waitForText("Da li se želiš odjaviti?")
        // Both the icon and the dialog's button carry this text; the first node found is clicked.
        compose.onAllNodes(hasText("Odjavi se"))[0].performClick()
        waitForText("Nemaš račun? Registruj se")
        // Logging out removes the stored token.
        assertEquals(null, tokenManager().tokenFlow.value)

        // Signing in again, then losing the token, leads back to login as well.
        val bo = TestAccount("bo").register()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(bo.username)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("secret1")
        compose.onAllNodes(hasText("Prijava"))[1].performClick()
        waitForText("Sedmična tabela")
        // Removing the token from outside the UI, with no click at all, also brings back the login
        // screen.
        runBlocking { tokenManager().clear() }
        waitForText("Nemaš račun? Registruj se")
    }
}
