/*
 * Gives the Robolectric flow tests one way to launch MainActivity, find Compose nodes by their
 * text, answer an image picker and reach the MapLibre map inside the activity's view tree. Every
 * wait idles the main looper on each poll, because Robolectric runs posted work only when that
 * looper is advanced. launch sets the scenario and closeActivity closes it after each test, so
 * pickImage, mapView, map and everything built on them need launch to have run first.
 */
package com.jalberen.app

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.robolectric.shadows.ShadowLooper

/** What the tests that drive MainActivity against the server stub share. */
abstract class AppFlowBase {
    /**
     * Starts with no activity, because each test launches MainActivity itself through launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Null until launch runs; closeActivity skips closing when no test launched anything.
     */
    protected var scenario: ActivityScenario<MainActivity>? = null

    protected fun launch(intent: android.content.Intent? = null) {
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
    }

    @After
    fun closeActivity() {
        scenario?.close()
    }

    /**
     * Polls until some node's text contains the given text, idling the main looper on each poll so
     * that network callbacks posted to it can run; waitUntil throws once the timeout passes.
     */
    protected fun waitForText(text: String, timeoutMs: Long = 15_000) = compose.waitUntil(timeoutMs) {
        ShadowLooper.idleMainLooper()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun click(text: String) {
        val node = compose.onNodeWithText(text)
        // Only the sign-in screens scroll; elsewhere the node is already on screen.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    protected fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    /** Answers the activity's pending picker with a small PNG file, as the gallery would. */
    protected fun pickImage() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val file = java.io.File(context.cacheDir, "picked.png")
        // A 40×30 ARGB bitmap written as a PNG at quality 100, replacing the file left by any
        // earlier call.
        file.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        scenario!!.onActivity { activity ->
            val request = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
            // Hands RESULT_OK with the file's URI to the activity-for-result request the activity
            // started last; this fails when no request is pending.
            org.robolectric.Shadows.shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        }
    }

    /** The MapView stand-in in the activity's views, and the app's map in it. */
    protected fun mapView(): MapView {
        var found: MapView? = null
        fun search(view: View) {
            // The search is depth-first and later matches overwrite earlier ones, so with several
            // MapViews the last one found is returned.
            if (view is MapView) found = view
            if (view is ViewGroup) (0 until view.childCount).forEach { search(view.getChildAt(it)) }
        }
        scenario!!.onActivity { search(it.window.decorView) }
        // Throws when the activity's views hold no MapView.
        return found!!
    }

    protected fun map(): MapLibreMap {
        var map: MapLibreMap? = null
        // This relies on getMapAsync calling back straight away, as it does once the map is ready;
        // otherwise map stays null and the next line throws.
        mapView().getMapAsync { map = it }
        return map!!
    }

    /**
     * Empty when the map has no style yet or has no GeoJSON source with that id.
     */
    protected fun features(sourceId: String): List<Feature> =
        map().style?.getSourceAs<GeoJsonSource>(sourceId)?.features.orEmpty()

    protected fun waitForFeatures(sourceId: String, test: (List<Feature>) -> Boolean) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper()
        test(features(sourceId))
    }

    /** A tap (or a long press) on the map view where the map shows the given position. */
    protected fun tapMap(at: LatLng, long: Boolean = false) {
        val view = mapView()
        val point = map().projection.toScreenLocation(at)
        // Both events use a down time of 0, and the up event's time is 1000 ms for a long press or
        // 50 ms for a tap, so the gap between them decides which gesture it is.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        // Advances the looper by one second between down and up, so that a pending long-press
        // timeout can fire.
        if (long) ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(0, if (long) 1000 else 50, MotionEvent.ACTION_UP, point.x, point.y, 0))
        compose.waitForIdle()
    }
}
