// Stand-in for MapLibre's expressions; see org/maplibre/android/maps/MapView.kt. Only ["get", name].
package org.maplibre.android.style.expressions

class Expression private constructor(val property: String) {
    companion object {
        fun get(property: String) = Expression(property)
    }
}
