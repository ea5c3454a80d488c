/*
 * Pushes point markers for riders other than the current user into the map's riders GeoJSON
 * source. It returns early if the map or its style is not yet available. It then registers a
 * marker image for each image name the style does not already hold, and builds one feature per
 * rider whose markerImage property names that image. Images come from the rider's avatar, loaded
 * through Coil, or from a letter marker when there is no avatar or loading fails.
 */
package com.jalberen.app.ui.screens.map

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.jalberen.app.data.model.ActiveRider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

internal class RiderMarkersUpdater(
    private val filteredRiders: List<ActiveRider>,
    private val context: Context,
    private val ridersSourceId: String,
    private val mapLibreMap: MutableState<MapLibreMap?>,
    private val currentUserId: State<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        // Until both the map and its loaded style exist, the call returns without adding images or
        // features.
        val map = mapLibreMap.value ?: return
        val style = map.style ?: return

        // Only create markers for other riders (exclude current user)
        val otherRiders = if (currentUserId.value.isNotEmpty()) {
            filteredRiders.filter { it.userId != currentUserId.value }
        } else {
            filteredRiders
        }

        val imageLoader = ImageLoader(context)

        otherRiders.forEach { rider: ActiveRider ->
            val hasAvatar = rider.avatarUrl != null
            val imageName = getMarkerImageName(rider.username, rider.userId, hasAvatar)

            // A name already registered in the style is skipped, so each image is built once per
            // style.
            if (style.getImage(imageName) != null) return@forEach

            val color = Color.parseColor(getRiderColor(rider.userId))
            // An empty username falls back to "?" as the letter.
            val initial = rider.username.firstOrNull()?.uppercaseChar()?.toString() ?: "?"

            val bitmap = if (hasAvatar) {
                try {
                    // Hardware bitmaps are disabled so the decoded bitmap stays a software bitmap
                    // that can be read when building the marker.
                    val request = ImageRequest.Builder(context)
                        .data(rider.avatarUrl)
                        .size(128)
                        .allowHardware(false)
                        .build()

                    val result = imageLoader.execute(request)
                    if (result is SuccessResult) {
                        // The cast assumes Coil returned a BitmapDrawable; any other drawable
                        // throws, and the generic catch below turns that into a letter marker.
                        val drawable = result.drawable as BitmapDrawable
                        createAvatarMarkerBitmap(drawable.bitmap, color)
                    } else {
                        createMarkerBitmap(initial, color)
                    }
                } catch (e: CancellationException) {
                    // A cancelled update stops here instead of adding a letter marker.
                    throw e
                } catch (e: Exception) {
                    createMarkerBitmap(initial, color)
                }
            } else {
                createMarkerBitmap(initial, color)
            }

            style.addImage(imageName, bitmap)
        }

        // Features are built for every other rider, including those whose image was skipped above;
        // the name is recomputed from the same arguments so it matches the registered image.
        val features = otherRiders.map { rider: ActiveRider ->
            Feature.fromGeometry(
                Point.fromLngLat(rider.longitude, rider.latitude),
            ).apply {
                addStringProperty("userId", rider.userId)
                addStringProperty("username", rider.username)
                addStringProperty("markerImage", getMarkerImageName(rider.username, rider.userId, rider.avatarUrl != null))
                addStringProperty("sessionId", rider.sessionId)
                // Optional fields are added only when present, while a missing bearing is written
                // as 0.
                rider.startedAt?.let { addStringProperty("startedAt", it) }
                rider.speed?.let { addNumberProperty("speed", it) }
                addNumberProperty("bearing", rider.bearing ?: 0f)
            }
        }

        // If the style has no source with this id, the features are dropped without error.
        val source = style.getSourceAs<GeoJsonSource>(ridersSourceId)
        source?.setGeoJson(FeatureCollection.fromFeatures(features))
    }
}
