/*
 * Collects the view model's centerOnMe flow and hands each emission to a CenterOnMeCollector bound
 * to the given map and location states.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.maplibre.android.maps.MapLibreMap

internal suspend fun collectCenterOnMe(
    viewModel: MapViewModel,
    mapLibreMapState: MutableState<MapLibreMap?>,
    userLocationState: State<UserLocation?>,
) {
    viewModel.centerOnMe.collect(CenterOnMeCollector(mapLibreMapState, userLocationState))
}
