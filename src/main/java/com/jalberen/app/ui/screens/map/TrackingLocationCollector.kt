/*
 * Updates the user's position on every non-null fix. While tracking runs unpaused and the fix is
 * accurate enough, the first fix sets a distance anchor, and each later fix adds to the total
 * distance.
 */
package com.jalberen.app.ui.screens.map

import kotlinx.coroutines.flow.FlowCollector

internal class TrackingLocationCollector(private val viewModel: MapViewModel) : FlowCollector<Pair<Double, Double>?> {
    override suspend fun emit(value: Pair<Double, Double>?) {
        if (value == null) return
        viewModel._userLocation.value = UserLocation(value.first, value.second)
        if (viewModel._isTracking.value &&
            !viewModel._isPaused.value &&
            !viewModel.trackingRepository.isAutopaused.value) {
            val acc = viewModel.trackingRepository.currentUserAccuracy.value
            // A missing accuracy is accepted; a known accuracy must be within MAX_ACCURACY_METERS.
            if (acc == null || acc <= MapViewModel.MAX_ACCURACY_METERS) {
                val last = viewModel._lastLocationForDistance
                if (last != null) {
                    val d = MapViewModel.haversineDistance(last.latitude, last.longitude, value.first, value.second)
                    val threshold = MapViewModel.distanceThreshold(viewModel._activityType)
                    // Short moves keep the old anchor, so distance is measured from it. With a
                    // threshold of 10, three straight 4 m steps add 12 m on the third step.
                    if (d >= threshold) {
                        viewModel._totalDistanceMeters.value += d
                        viewModel._lastLocationForDistance = UserLocation(value.first, value.second)
                    }
                } else {
                    viewModel._lastLocationForDistance = UserLocation(value.first, value.second)
                }
            }
        }
    }
}
