/*
 * Drives the settings screen through MainActivity, using accounts that record activities over
 * their own socket so that streaks, achievements and recent activities come from the server. Other
 * tests link sign-in providers, deliver a Strava redirect to the running activity, and hand push
 * messages straight to the messaging service before reading what NotificationManager holds.
 * openSettings expects the account to be signed in already, which TestAccount registration
 * provides.
 */
package com.jalberen.app

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.credentials.CredentialManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.jalberen.app.data.model.LinkProviderRequest
import com.jalberen.app.di.AppModule
import com.jalberen.app.service.FCMService
import java.time.Instant
import java.time.ZoneId
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The settings screen through MainActivity, and push notifications. */
@RunWith(RobolectricTestRunner::class)
class SettingsFlowTest : AppFlowBase() {
    private val app: android.app.Application get() = ApplicationProvider.getApplicationContext()

    /** A finished activity of about [km] kilometres, recorded through the account's own socket. */
    private fun TestAccount.run(km: Int, type: String = "run") = runBlocking {
        // Undispatched, so the subscription to trackingStarted exists before startTracking emits
        // its event.
        val started = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { socket.trackingStarted.first() } }
        socket.startTracking(type, 44.0, 17.0)
        val sessionId = started.await().sessionId
        socket.emitLocationUpdate(44.0, 17.0, null, 3f, 5f)
        // km / 111.2 gives degrees of latitude: for example, km = 11 moves the second point about
        // 0.0989° north, roughly 11 km.
        socket.emitLocationUpdate(44.0 + km / 111.2, 17.0, null, 3f, 5f)
        // Polls every 50 ms, for up to 5 s, until the server has stored both points; stopping
        // sooner would leave a session with a single point.
        withTimeout(5_000) { while (authApi.getSessionRoute(sessionId).body()!!.points.size < 2) kotlinx.coroutines.delay(50) }
        socket.stopTracking()
        val strava = AppModule.provideStravaApi(retrofit)
        // Polls until the stopped session appears among the recent activities, and then returns
        // that entry.
        withTimeout(5_000) { while (strava.getRecentActivities().body().orEmpty().none { it.id == sessionId }) kotlinx.coroutines.delay(50) }
        strava.getRecentActivities().body()!!.first { it.id == sessionId }
    }

    private fun openSettings(me: TestAccount) {
        launch()
        waitForText("Sedmična tabela")
        clickIcon("Postavke")
        // The username shows once the settings screen has opened and loaded the profile.
        waitForText(me.username)
    }

    @Test
    fun profileUsernameAndAvatar() {
        val me = TestAccount("ana").register()
        openSettings(me)
        click("Uredi korisničko ime")
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        // Two characters, which is enough to trigger the too-short message.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("ab")
        waitForText("Korisničko ime je prekratko")
        val renamed = "ana" + UUID.randomUUID().toString().take(6)
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(renamed)
        // Several nodes carry this text, and the second one found is the button in the edit form;
        // it is scrolled into view before the click.
        compose.onAllNodes(hasText("Uredi korisničko ime"))[1].performScrollTo().performClick()
        waitForText(renamed)

        click("Promijeni sliku")
        pickImage()
        // The upload runs in the background, so this polls the server, idling the looper each
        // time, until the profile has an avatar URL.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); runBlocking { me.authApi.getMe().body()!!.user.avatarUrl } != null }
        assertEquals(renamed, runBlocking { me.authApi.getMe().body()!!.user.username })
    }

    @Test
    fun streakAndAchievementsUpdateLive() {
        val me = TestAccount("ana").register().connect()
        // One kilometre recorded before settings open gives a one-day streak and the
        // first-activity achievement.
        me.run(1)
        openSettings(me)
        waitForText("1 dan zaredom")
        waitForText("🏁 Prva aktivnost")
        // Eleven more kilometres while settings are open bring the total to 12 km, over the 10 km
        // mark, and the screen must show this without being reopened.
        me.run(11)
        waitForText("Otključao si: 🎯 10 km ukupno")
    }

    @Test
    fun linkGoogleThenFacebookWithAnotherEmailAndStravaFromItsRedirect() {
        val me = TestAccount("ana").register()
        // Google and Facebook accounts of this test alone, with two different emails.
        CredentialManager.testAccount = CredentialManager.TestAccount("g-${me.username}", "${me.username}@example.com", me.username)
        com.facebook.testAccount = "f-${me.username}" to "${me.username}@facebook.example"
        openSettings(me)
        // The semantics click runs the node's click action without touch input. Once Google is
        // linked its button no longer carries this text, so index 0 then finds Facebook's.
        compose.onAllNodes(hasText("Poveži"))[0].performSemanticsAction(SemanticsActions.OnClick)
        waitForText("${me.username}@example.com")
        compose.onAllNodes(hasText("Poveži"))[0].performSemanticsAction(SemanticsActions.OnClick)
        // The Facebook account's email differs from the Google one, so the app asks for
        // confirmation before linking.
        waitForText("Različit email")
        click("Ipak poveži")
        // Two linked providers show two of these labels.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Povezano")).fetchSemanticsNodes().size == 2 }

        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("jalberen://strava?code=athlete-${UUID.randomUUID()}"))
        // Delivers the redirect to the activity that is already running, through onNewIntent, as
        // happens when the app is open while the browser returns.
        scenario!!.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, redirect) }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Povezano")).fetchSemanticsNodes().size == 3 }
        waitForText("Strava connected!")
        // The redirect links once: settings opened again do not link with its code again.
        click("Nazad")
        clickIcon("Postavke")
        waitForText(me.username)
        // waitForText throws when its 3 s run out, so a failure here means the message did not
        // appear a second time.
        assertTrue(runCatching { waitForText("Strava connected!", 3_000) }.isFailure)
        // Only this one set of three providers counts as correct, which also means the redirect
        // did not add a second Strava link.
        assertEquals(setOf("google", "facebook", "strava"), runBlocking { me.authApi.getMe().body()!!.user.linkedProviders.toSet() })
    }

    @Test
    fun recentActivitiesSyncToStravaAndLogout() {
        val me = TestAccount("ana").register().connect()
        runBlocking { me.authApi.linkProvider(LinkProviderRequest("strava", code = "athlete-${UUID.randomUUID()}")) }
        // A hike, listed with its start in the device's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Sarajevo"))
        val hike = me.run(1, "hike")
        openSettings(me)
        waitForText("Planinarenje")
        // The expected start is year-month-day followed by hour:minute, with the second specifier
        // reusing the same argument, all in the zone set above.
        waitForText("Početak: %tF %<tR".format(Instant.parse(hike.startedAt).atZone(ZoneId.of("Europe/Sarajevo"))))
        // The account was linked to Strava before this, so the sync succeeds and the button's
        // state changes.
        click("Pošalji na Stravu")
        waitForText("Već na Stravi")
        click("Odjava")
        waitForText("Nemaš račun? Registruj se")
    }

    @Test
    fun pushMessagesPostTheirNotificationsAndANewTokenIsStored() {
        // The service is created on its own, with no activity launched.
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        service.onNewToken("fcm-token-1")
        // The token is stored asynchronously, so this polls for up to 5 s.
        compose.waitUntil(5_000) { runBlocking { service.tokenManager.getFcmToken() } == "fcm-token-1" }

        // A notification's id comes from the clock's millisecond, so pushes are a few ms apart.
        fun push(vararg data: Pair<String, String>) {
            Thread.sleep(5)
            service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(*data)).build())
        }
        push("type" to "proximity_alert", "username" to "bo", "distanceKm" to "0.4")
        push("type" to "sos_alert", "username" to "bo")
        push("type" to "meeting_point", "username" to "cy")
        push("title" to "Novo", "body" to "Poruka")
        // A message of unknown type with no title; the expected set below holds only four
        // notifications, so it must post nothing.
        push("type" to "unknown")
        // Compared as a set of title and text pairs, so the order in which the notifications were
        // posted does not matter.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { shadowOf(it).contentTitle.toString() to shadowOf(it).contentText.toString() }.toSet()
        assertEquals(
            setOf("Vozač u blizini" to "bo je udaljen 0.4 km", "SOS" to "bo treba pomoć!",
                "Tačka okupljanja" to "cy je postavio tačku okupljanja", "Novo" to "Poruka"),
            shown,
        )
        // The SOS push must also have created its own notification channel.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("sos_alerts"))
    }
}
