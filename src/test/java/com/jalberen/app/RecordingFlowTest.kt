package com.jalberen.app

import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.performClick
import com.jalberen.app.data.model.LinkProviderRequest
import com.jalberen.app.data.repository.StravaRepository
import com.jalberen.app.di.AppModule
import com.jalberen.app.service.LocationTrackingService
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.geojson.LineString
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Recording an activity through MainActivity and the tracking service, against the server stub. */
@RunWith(RobolectricTestRunner::class)
class RecordingFlowTest : AppFlowBase() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val lat = 44.0 + Random.nextInt(100) / 100.0
    private val lng = 17.0 + Random.nextInt(100) / 100.0
    private var clockMs = System.currentTimeMillis()

    /** A GPS fix given to the LocationManager, as the device would; the clocks move on by [afterMs]. */
    private fun fix(latitude: Double, speed: Float, afterMs: Long = 3_000, accuracy: Float = 5f) {
        ShadowLooper.idleMainLooper(afterMs, TimeUnit.MILLISECONDS)
        clockMs += afterMs
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = lng; this.speed = speed; this.accuracy = accuracy; time = clockMs
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        ShadowLooper.idleMainLooper()
    }

    private fun signIn(linkStrava: Boolean): TestAccount = TestAccount("ana").register().also { me ->
        if (linkStrava) runBlocking { me.authApi.linkProvider(LinkProviderRequest("strava", code = "athlete-" + UUID.randomUUID())) }
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        fix(lat, 0f, 0)
        launch()
        waitForText("Sedmična tabela")
    }

    /** Starts a run and hands the service intent to the host, as Android would start the service. */
    private fun startRun(): LocationTrackingService {
        click("Započni")
        click("Trčanje")
        val intent = shadowOf(app).nextStartedService
        assertEquals("ACTION_START", intent.action)
        return Robolectric.buildService(LocationTrackingService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** Waits until the server has ended the stopped session, which the app stops over the socket. */
    private fun awaitStopped(me: TestAccount) = compose.waitUntil(10_000) {
        runBlocking { StravaRepository(AppModule.provideStravaApi(me.retrofit)).getRecentActivities().getOrThrow() }.isNotEmpty()
    }

    /** Ten minutes of 111 m steps at 3 m/s. */
    private fun runTenMinutes() {
        for (step in 1..6) fix(lat + step * 0.001, 3f)
        compose.mainClock.advanceTimeBy(600_000)
        waitForText("0:10:")
    }

    @Test
    fun recordPauseAutopauseStopAndUploadToStrava() {
        val me = signIn(linkStrava = true)
        val service = startRun()
        // A second start reaching the running service: each fix is still recorded once.
        service.onStartCommand(Intent(app, LocationTrackingService::class.java).setAction(LocationTrackingService.ACTION_START), 0, 2)
        waitForText("Pauza")
        runTenMinutes()
        waitForText("555 m")
        // A fix 35 m off adds no distance, and the good fix after it counts from the last anchor.
        fix(lat + 0.008, 3f, accuracy = 35f)
        fix(lat + 0.007, 3f)
        waitForText("667 m")
        assertTrue(shadowOf(service).lastForegroundNotification != null)

        // The own session's route, fetched from the server while recording, is drawn.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        waitForFeatures("routes-source") { f -> f.any { (it.geometry() as LineString).coordinates().size >= 6 } }

        click("Pauza")
        waitForText("Nastavi")
        click("Nastavi")
        waitForText("Pauza")

        // Standing still for more than 10 s: the service autopauses, and a moving fix resumes.
        fix(lat + 0.0071, 0.1f)
        // The service times the stillness by the wall clock, which Robolectric does not move.
        Thread.sleep(10_200)
        fix(lat + 0.0071, 0.1f, afterMs = 11_000)
        waitForText("Nastavi")
        fix(lat + 0.009, 3f, afterMs = 12_000)
        waitForText("Pauza")

        click("Stop")
        assertEquals("ACTION_STOP", shadowOf(app).nextStartedService.action)
        waitForText("Pošalji ovu aktivnost na Stravu?")
        awaitStopped(me)
        compose.onAllNodes(hasText("Pošalji na Stravu"))[1].performClick()
        waitForText("Aktivnost je poslana na Stravu")

        val session = runBlocking { StravaRepository(AppModule.provideStravaApi(me.retrofit)).getRecentActivities().getOrThrow() }.first()
        assertTrue(session.stravaSynced)
        val points = runBlocking { me.authApi.getSessionRoute(session.id).body()!!.points }
        assertTrue(points.size >= 7)
        assertEquals(points.size, points.distinctBy { it.latitude }.size)
    }

    @Test
    fun stravaSheetSaysNotLinkedWithoutAStravaAccount() {
        val me = signIn(linkStrava = false)
        startRun()
        runTenMinutes()
        click("Stop")
        awaitStopped(me)
        compose.onAllNodes(hasText("Pošalji na Stravu"))[1].performClick()
        waitForText("Strava nije povezana")
    }

    @Test
    fun historyListsTheSessionAndSyncsIt() {
        val me = signIn(linkStrava = true)
        startRun()
        fix(lat + 0.001, 3f)
        click("Stop")
        awaitStopped(me)
        click("Historija aktivnosti")
        waitForText("Trčanje")
        compose.onAllNodes(hasText("Pošalji na Stravu"))[0].performClick()
        waitForText("Već na Stravi")
    }
}
