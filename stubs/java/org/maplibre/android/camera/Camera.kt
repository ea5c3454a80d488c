// Stand-in for MapLibre's camera classes; see org/maplibre/android/maps/MapView.kt.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

/**
 * Holds only target and zoom; MapLibre's CameraPosition also has bearing and tilt.
 */
class CameraPosition private constructor(val target: LatLng, val zoom: Double) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 1.0
        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}

class CameraUpdate internal constructor(private val target: LatLng, private val zoom: Double?) {
    internal fun applyTo(current: CameraPosition) =
        CameraPosition.Builder().target(target).zoom(zoom ?: current.zoom).build()
}

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)
    fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate(latLng, zoom)
}
