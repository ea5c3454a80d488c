/*
 * Rebuilds the meeting-point layer of the map from the current meeting list. Each meeting becomes
 * a point feature tagged with its id and a title, and the source's data is replaced in one call.
 * It reads the map, the meetings and the user location from shared Compose state, so calling it
 * again after any of them changes refreshes the layer.
 */
package com.jalberen.app.ui.screens.map

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalberen.app.R
import com.jalberen.app.data.model.MeetingPoint
import kotlinx.coroutines.CoroutineScope
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

class MeetingSourceUpdater(
    private val meetingSourceId: String,
    private val mapLibreMap: MutableState<MapLibreMap?>,
    private val meetingPoints: State<List<MeetingPoint>>,
    private val context: Context,
    private val userLocation: State<UserLocation?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Returns without effect until both the map and its style are loaded.
        val map = mapLibreMap.value ?: return
        val style = map.style ?: return
        val features = meetingPoints.value.map { meeting ->
            Feature.fromGeometry(Point.fromLngLat(meeting.longitude, meeting.latitude)).apply {
                addNumberProperty("id", meeting.id)
                val baseTitle = meeting.title ?: context.getString(R.string.meeting_point)
                // Append the distance from the user's current location when it is known
                val title = userLocation.value?.let { loc ->
                    val distM = MapViewModel.haversineDistance(loc.latitude, loc.longitude, meeting.latitude, meeting.longitude)
                    "$baseTitle (${formatDistance(distM)})"
                } ?: baseTitle
                addStringProperty("title", title)
            }
        }
        // If the style has no source with this id, nothing is updated.
        style.getSourceAs<GeoJsonSource>(meetingSourceId)?.setGeoJson(FeatureCollection.fromFeatures(features))
    }
}
