/*
 * Only while tracking is on and both a map and a location exist, flies the camera to the user at
 * zoom 17 over one second.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

internal suspend fun centerOnUserLocationWhileTracking(
    isTrackingState: State<Boolean>,
    mapLibreMapState: MutableState<MapLibreMap?>,
    userLocationState: State<UserLocation?>,
) {
    if (!isTrackingState.value) return
    val mapLibreMap = mapLibreMapState.value ?: return
    val location = userLocationState.value ?: return
    // Zoom 17 is closer than the 13 and 16 used by the other centering calls, and it replaces
    // whatever zoom the map had.
    mapLibreMap.animateCamera(
        CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 17.0),
        1000,
    )
}
