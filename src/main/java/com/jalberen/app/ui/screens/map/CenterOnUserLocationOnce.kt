/*
 * Moves the camera toward the user on each call, using a caller-owned flag that records across
 * calls whether the initial zoom-13 fly-in has happened.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

// The first known location centers and zooms the map; later ones pan to the user
// while tracking and no rider is being followed.
internal suspend fun centerOnUserLocationOnce(
    mapLibreMapState: MutableState<MapLibreMap?>,
    userLocationState: State<UserLocation?>,
    hasCenteredOnUserState: MutableState<Boolean>,
    isTrackingState: State<Boolean>,
    followedRiderIdState: State<String?>,
) {
    val mapLibreMap = mapLibreMapState.value ?: return
    val location = userLocationState.value ?: return
    // The flag flips only once a map and a location both exist, so earlier calls leave it false.
    if (!hasCenteredOnUserState.value) {
        hasCenteredOnUserState.value = true
        mapLibreMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 13.0),
            1000,
        )
        return
    }
    // newLatLng keeps the current zoom, so these 300 ms pans leave the zoom level as it is.
    if (isTrackingState.value && followedRiderIdState.value == null) {
        mapLibreMap.animateCamera(
            CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)),
            300,
        )
    }
}
