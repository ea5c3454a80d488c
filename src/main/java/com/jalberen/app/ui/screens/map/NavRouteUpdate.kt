/*
 * Redraws the navigation route line from the current route points, doing nothing until the map and
 * its style exist.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

internal suspend fun updateNavRouteSource(
    navRouteSourceId: String,
    mapLibreMapState: MutableState<MapLibreMap?>,
    routeToRiderState: State<List<UserLocation>>
) {
    val map = mapLibreMapState.value ?: return
    val style = map.style ?: return
    // A LineString needs at least two points, so with zero or one the source is cleared; for
    // example, three points become one line with three coordinates in longitude, latitude order.
    val routeFeatures = if (routeToRiderState.value.size >= 2) {
        val coords = routeToRiderState.value.map { Point.fromLngLat(it.longitude, it.latitude) }
        listOf(Feature.fromGeometry(LineString.fromLngLats(coords)))
    } else emptyList()
    // If the source has not been added yet, the update is skipped.
    style.getSourceAs<GeoJsonSource>(navRouteSourceId)?.setGeoJson(FeatureCollection.fromFeatures(routeFeatures))
}
