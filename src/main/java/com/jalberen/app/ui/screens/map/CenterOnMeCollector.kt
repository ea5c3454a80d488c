/*
 * Reacts to each center-on-me signal by flying the map to the user's latest location at zoom 16
 * over one second.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

internal class CenterOnMeCollector(
    private val mapLibreMapState: MutableState<MapLibreMap?>,
    private val userLocationState: State<UserLocation?>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Both states are read when the signal arrives, so a signal that comes before the map or a
        // location fix is dropped, not queued.
        val mapLibreMap = mapLibreMapState.value ?: return
        val location = userLocationState.value ?: return
        mapLibreMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 16.0),
            1000,
        )
    }
}
