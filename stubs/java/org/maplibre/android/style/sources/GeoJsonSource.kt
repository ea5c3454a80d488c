// Stand-in for MapLibre's sources; see org/maplibre/android/maps/MapView.kt. A GeoJSON source
// keeps the features it was last given.
package org.maplibre.android.style.sources

import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

open class Source(val id: String) {
    internal var onChange: () -> Unit = {}
}

class GeoJsonSource(id: String, collection: FeatureCollection) : Source(id) {
    var features: List<Feature> = collection.features().orEmpty()
        private set

    fun setGeoJson(collection: FeatureCollection) {
        features = collection.features().orEmpty()
        onChange()
    }
}
