/*
 * Animates the camera to a followed rider's position at zoom 14 over 500 ms, and does nothing
 * until both a position and a map exist.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

internal suspend fun centerOnFollowedRider(
    followedRiderLocation: Pair<Double, Double>?,
    mapLibreMapState: MutableState<MapLibreMap?>,
) {
    val position = followedRiderLocation ?: return
    val mapLibreMap = mapLibreMapState.value ?: return
    // The pair is read as latitude first, then longitude.
    mapLibreMap.animateCamera(
        CameraUpdateFactory.newLatLngZoom(LatLng(position.first, position.second), 14.0),
        500,
    )
}
