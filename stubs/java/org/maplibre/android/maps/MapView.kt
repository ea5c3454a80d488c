// Stand-in for MapLibre's map view (org.maplibre.android), a native renderer that can't run here.
// It keeps what the app gives it (style, sources, layers, images, camera) so that what the screen
// draws can be read back, projects with Web Mercator for taps and queryRenderedFeatures, turns a
// tap or a long press on the view into the map's click listeners, and draws the route lines and
// marker images of its sources on a plain background. Only the members the app calls.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

class MapView(context: Context) : FrameLayout(context) {
    private val map = MapLibreMap(this)
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            map.click(PointF(e.x, e.y), long = false)
            return true
        }
        override fun onLongPress(e: MotionEvent) {
            map.click(PointF(e.x, e.y), long = true)
        }
    })

    init {
        setWillNotDraw(false)
    }

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE4))
        val mapStyle = map.style ?: return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }
        for (layer in mapStyle.layers) {
            val features = (mapStyle.getSourceAs<GeoJsonSource>(layer.sourceId))?.features ?: continue
            for (feature in features) {
                when {
                    layer is LineLayer && feature.geometry() is LineString -> {
                        paint.color = Color.parseColor(feature.getStringProperty("color") ?: "#2196F3")
                        val points = (feature.geometry() as LineString).coordinates().map { map.projection.toScreen(it) }
                        points.zipWithNext { a, b -> canvas.drawLine(a.x, a.y, b.x, b.y, paint) }
                    }
                    layer is SymbolLayer && feature.geometry() is Point -> {
                        val image = mapStyle.getImage(layer.iconImageFor(feature)) ?: continue
                        val at = map.projection.toScreen(feature.geometry() as Point)
                        canvas.drawBitmap(image, at.x - image.width / 2f, at.y - image.height / 2f, null)
                    }
                }
            }
        }
    }

    fun interface OnMapReadyCallback {
        fun onMapReady(map: MapLibreMap)
    }
}
