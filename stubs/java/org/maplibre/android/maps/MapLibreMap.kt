// Stand-in for MapLibre's map object; see MapView.kt.
package org.maplibre.android.maps

import android.graphics.PointF
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.location.LocationComponent
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Point
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class MapLibreMap internal constructor(private val view: MapView) {
    var style: Style? = null
        private set

    var cameraPosition: CameraPosition = CameraPosition.Builder().target(LatLng(0.0, 0.0)).zoom(1.0).build()
        set(value) {
            field = value
            view.invalidate()
        }

    val locationComponent = LocationComponent()
    val projection = Projection()
    private val clickListeners = mutableListOf<OnMapClickListener>()
    private val longClickListeners = mutableListOf<OnMapLongClickListener>()

    /**
     * Builds and reports the style at once without reading the URI, unlike MapLibre, which loads
     * it asynchronously before calling back.
     */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val loaded = Style(builder.uri) { view.invalidate() }
        style = loaded
        callback.onStyleLoaded(loaded)
    }

    /** Moves the camera at once; the duration is not animated. */
    fun animateCamera(update: CameraUpdate, durationMs: Int) {
        cameraPosition = update.applyTo(cameraPosition)
    }

    fun addOnMapClickListener(listener: OnMapClickListener) { clickListeners += listener }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners += listener }

    /** The features of the given layers' sources drawn within 24 px of the point. */
    fun queryRenderedFeatures(point: PointF, vararg layerIds: String): List<Feature> {
        val style = style ?: return emptyList()
        // Only Point features of GeoJSON sources match, by a 24 px box around their projected
        // position, unlike MapLibre, which tests the rendered geometry and icons of any source.
        return style.layers.filter { it.id in layerIds }.flatMap { layer ->
            style.getSourceAs<org.maplibre.android.style.sources.GeoJsonSource>(layer.sourceId)?.features.orEmpty()
                .filter { feature ->
                    val geometry = feature.geometry() as? Point ?: return@filter false
                    val at = projection.toScreen(geometry)
                    abs(at.x - point.x) <= 24 && abs(at.y - point.y) <= 24
                }
        }
    }

    internal fun click(point: PointF, long: Boolean) {
        val latLng = projection.fromScreenLocation(point)
        if (long) longClickListeners.any { it.onMapLongClick(latLng) } else clickListeners.any { it.onMapClick(latLng) }
    }

    fun interface OnMapClickListener { fun onMapClick(point: LatLng): Boolean }
    fun interface OnMapLongClickListener { fun onMapLongClick(point: LatLng): Boolean }

    /** Web Mercator around the camera's target, 512 px per world at zoom 0, the target at the view's centre. */
    inner class Projection {
        private val worldSize get() = 512.0 * 2.0.pow(cameraPosition.zoom)
        private fun x(lng: Double) = (lng + 180) / 360 * worldSize
        private fun y(lat: Double) = (1 - ln(tan(PI / 4 + Math.toRadians(lat) / 2)) / PI) / 2 * worldSize

        fun toScreenLocation(latLng: LatLng) = PointF(
            (x(latLng.longitude) - x(cameraPosition.target.longitude) + view.width / 2.0).toFloat(),
            (y(latLng.latitude) - y(cameraPosition.target.latitude) + view.height / 2.0).toFloat(),
        )

        fun fromScreenLocation(point: PointF): LatLng {
            val wx = point.x - view.width / 2.0 + x(cameraPosition.target.longitude)
            val wy = point.y - view.height / 2.0 + y(cameraPosition.target.latitude)
            val lat = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * wy / worldSize))) - PI / 2)
            return LatLng(lat, wx / worldSize * 360 - 180)
        }

        internal fun toScreen(point: Point) = toScreenLocation(LatLng(point.latitude(), point.longitude()))
    }
}
