/*
 * Converts speed readings to km/h and, unless paused, updates the current and peak speed.
 */
package com.jalberen.app.ui.screens.map

import kotlinx.coroutines.flow.FlowCollector

internal class TrackingSpeedCollector(private val viewModel: MapViewModel) : FlowCollector<Float?> {
    override suspend fun emit(value: Float?) {
        // Null counts as 0; 5 m/s gives 18 km/h.
        val kmh = (value ?: 0f) * 3.6f
        if (!viewModel._isPaused.value) {
            viewModel._currentSpeedKmh.value = kmh
            if (kmh > viewModel._maxSpeedKmh.value) viewModel._maxSpeedKmh.value = kmh
        }
    }
}
