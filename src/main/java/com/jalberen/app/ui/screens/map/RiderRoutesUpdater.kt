/*
 * Draws each rider session's route as a colored line in the map's routes GeoJSON source, replacing
 * whatever that source held. It returns early until the map and its style exist. It then turns
 * every session with at least two points into a LineString tagged with the color of the rider who
 * owns that session.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalberen.app.data.model.ActiveRider
import kotlinx.coroutines.CoroutineScope
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

internal class RiderRoutesUpdater(
    private val routesSourceId: String,
    private val mapLibreMap: MutableState<MapLibreMap?>,
    private val riderRoutes: State<Map<String, List<UserLocation>>>,
    private val filteredRiders: List<ActiveRider>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        val map = mapLibreMap.value ?: return
        val style = map.style ?: return

        // Sessions with fewer than two points are dropped, since a line needs two; an empty route
        // map clears the source.
        val features = riderRoutes.value.mapNotNull { (sessionId, points) ->
            if (points.size < 2) return@mapNotNull null

            // A session matching no rider in the filtered list still gets a line, in the fixed
            // fallback color.
            val rider = filteredRiders.find { it.sessionId == sessionId }
            val color = rider?.let { getRiderColor(it.userId) } ?: "#4CAF50"

            val geoPoints = points.map { Point.fromLngLat(it.longitude, it.latitude) }

            Feature.fromGeometry(LineString.fromLngLats(geoPoints)).apply {
                addStringProperty("color", color)
            }
        }

        val source = style.getSourceAs<GeoJsonSource>(routesSourceId)
        source?.setGeoJson(FeatureCollection.fromFeatures(features))
    }
}
