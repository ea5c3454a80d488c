/*
 * Drives MainActivity as ana while a second account, bo, acts through its own SocketManager on the
 * same stub, and checks each side against the other. What ana does in the UI is read back from
 * bo's socket flows, and what bo sends is awaited as text or map features on screen. Order
 * matters: bo registers first so that ana, registered last, is the account the app opens with.
 * Permission and GPS fix are set before launch. Flow events are subscribed with next before the UI
 * action that triggers them, then polled with eventually, which keeps the main looper turning.
 */
package com.jalberen.app

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.geojson.Point
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Chat, direct messages, reactions, meeting points and SOS through MainActivity, with another account on the stub. */
@RunWith(RobolectricTestRunner::class)
class SocialFlowTest : AppFlowBase() {
    private val app: android.app.Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Random.nextInt(100) is 0 to 99, so the latitude lies between 45.00 and 45.99 in steps of
     * 0.01; for example, 37 gives 45.37. JUnit builds a new instance per test, so each test gets
     * its own position.
     */
    private val lat = 45.0 + Random.nextInt(100) / 100.0
    private val lng = 16.0 + Random.nextInt(100) / 100.0

    /** bo is connected through the app's own SocketManager; ana, registered last, is the app's account, at a known position. */
    private fun openAsAnaWith(bo: TestAccount): TestAccount = TestAccount("ana").register().also {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        launch()
        waitForText("Sedmična tabela")
        bo.connect()
    }

    /** The flow's next value, awaited in the background. */
    private fun <T> next(flow: Flow<T>): Deferred<T> =
        CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.UNDISPATCHED) { withTimeout(15_000) { flow.first() } }

    /**
     * Polls read for up to 15 seconds, idling the main looper before each try, until it yields a
     * non-null value that passes test. The default test accepts any non-null value. The loop can
     * only end on a non-null value, so the final !! holds, while a timeout throws from waitUntil.
     */
    private fun <T> eventually(read: () -> T?, test: (T) -> Boolean = { true }): T {
        var value: T? = null
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); value = read(); value?.let(test) == true }
        return value!!
    }

    private fun typeAndSend(text: String) {
        // Types into the last node, in semantics order, that accepts text input, so the newest
        // field on screen, such as a message dialog's, gets the text.
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput(text)
        click("Pošalji")
    }

    @Test
    fun groupChatHistoryTextImageTypingAndClear() {
        val bo = TestAccount("bo").register().connect()
        // The random username keeps the text unique, and sending it before the app opens means ana
        // can only see it through the chat history.
        bo.socket.sendChatMessage("Ima li koga? ${bo.username}")
        openAsAnaWith(bo)
        clickIcon("Chat")
        waitForText("Ima li koga? ${bo.username}")

        typeAndSend("Evo me")
        eventually({ bo.socket.chatMessages.value.lastOrNull() }) { it.message == "Evo me" }
        bo.socket.sendTyping()
        waitForText("${bo.username} …")

        // An image picked from the gallery is uploaded and sent as a message with its URL.
        click("Galerija")
        pickImage()
        waitForText("Slika spremna")
        click("Pošalji")
        val imageMessage = eventually({ bo.socket.chatMessages.value.lastOrNull() }) { it.imageUrl != null }
        assertTrue(runBlocking { bo.retrofit.callFactory().newCall(okhttp3.Request.Builder().url(imageMessage.imageUrl!!).build()).execute().isSuccessful })

        click("Očisti chat")
        waitForText("Još nema poruka")
    }

    @Test
    fun directMessagesCountUnreadOpenAndReply() {
        val bo = TestAccount("bo").register().connect()
        val ana = openAsAnaWith(bo)
        bo.socket.sendDM(ana.userId, "Gdje si?")
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); compose.onAllNodes(hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        clickIcon("Poruke")
        waitForText(bo.username)
        click(bo.username)
        waitForText("Gdje si?")
        typeAndSend("Na Baščaršiji")
        eventually({ bo.socket.dmMessages.value[ana.userId]?.lastOrNull() }) { it.message == "Na Baščaršiji" }
    }

    @Test
    fun riderPanelSpeedReactionsAndAMessageBeforeAnyReply() {
        val bo = TestAccount("bo").register().connect()
        val ana = openAsAnaWith(bo)
        runBlocking {
            // UNDISPATCHED starts the collector at once, so it is subscribed before startTracking
            // is sent and cannot miss the event.
            val started = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { bo.socket.trackingStarted.first() } }
            bo.socket.startTracking("bike", lat + 0.005, lng + 0.005)
            started.await()
        }
        // bo rides at 5 m/s, which the rider panel shows in km/h.
        bo.socket.emitLocationUpdate(lat + 0.006, lng + 0.005, null, 5f, 5f)
        // Requiring a latitude above lat + 0.0055 tells the new fix at lat + 0.006 apart from the
        // start at lat + 0.005, so the tap below lands on bo's current marker.
        waitForFeatures("riders-source") { f -> f.any { it.getStringProperty("username") == bo.username && (it.geometry() as Point).latitude() > lat + 0.0055 } }
        tapMap(LatLng(lat + 0.006, lng + 0.005))
        waitForText("18.0 km/h")
        val received = next(bo.socket.reactionReceived)
        click("Čekaj me!")
        // Polls the deferred so the main looper keeps running while the reaction travels, and
        // returns once it has arrived.
        eventually({ received.takeIf { it.isCompleted } })
        assertEquals(ana.username, runBlocking { received.await() }.fromUsername)

        bo.socket.sendReaction(ana.userId, "👋")
        waitForText("${bo.username}: 👋")
        // cy reacts to bo, not to ana, yet ana's screen still shows it, with an arrow instead of a
        // colon.
        val cy = TestAccount("cy").register().connect()
        cy.socket.sendReaction(bo.userId, "🔥")
        waitForText("${cy.username} → 🔥")

        // A message from the rider panel lists the conversation under bo's name before bo replies.
        click("Poruka")
        typeAndSend("Dolazim")
        eventually({ bo.socket.dmMessages.value[ana.userId]?.lastOrNull() }) { it.message == "Dolazim" }
        compose.onNode(hasText("Zatvori") and hasAnyAncestor(isDialog())).performClick()
        clickIcon("Poruke")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(bo.username) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun meetingPointFromALongPressIsListedWithDistanceAndCancelled() {
        val bo = TestAccount("bo").register().connect()
        openAsAnaWith(bo)
        // Waits until the riders source yields features at all before the long press.
        waitForFeatures("riders-source") { true }
        // 0.01 degrees of latitude north of ana is about 1.11 km, shown rounded as 1.1 km both on
        // the map and in the list.
        tapMap(LatLng(lat + 0.01, lng), long = true)
        waitForText("Nova tačka okupljanja")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Kafa")
        click("Kreiraj")
        waitForFeatures("meeting-source") { f -> f.any { it.getStringProperty("title") == "Kafa (1.1 km)" } }
        assertEquals("Kafa", eventually({ bo.socket.meetingPoints.value.firstOrNull { it.title == "Kafa" } }).title)
        waitForText("Kafa · 1.1 km")
        click("Otkaži")
        waitForFeatures("meeting-source") { f -> f.none { it.getStringProperty("title")?.startsWith("Kafa") == true } }
    }

    @Test
    fun sosIsSentAcknowledgedCancelledAndReceived() {
        val bo = TestAccount("bo").register().connect()
        val ana = openAsAnaWith(bo)
        val alert = next(bo.socket.sosAlert)
        compose.onNodeWithText("Drži za SOS").performTouchInput { longClick() }
        waitForText("Dodirni za otkazivanje")
        // The alert carries the latitude of the simulated fix, to within 1e-9.
        assertEquals(lat, eventually({ alert.takeIf { it.isCompleted } }).let { runBlocking { it.await() } }.latitude, 1e-9)

        bo.socket.acknowledgeSOS(ana.userId)
        waitForText("SOS: ${bo.username}")
        val cancelled = next(bo.socket.sosCancelled)
        click("Dodirni za otkazivanje")
        assertEquals(ana.userId, eventually({ cancelled.takeIf { it.isCompleted } }).let { runBlocking { it.await() } }.userId)

        // The last part reverses roles: bo raises the alert and ana acknowledges it from the
        // banner.
        bo.socket.triggerSOS(lat, lng)
        waitForText("${bo.username} treba pomoć!")
        val ack = next(bo.socket.sosAcknowledged)
        click("Potvrdi")
        assertEquals(ana.username, eventually({ ack.takeIf { it.isCompleted } }).let { runBlocking { it.await() } }.username)
    }
}
