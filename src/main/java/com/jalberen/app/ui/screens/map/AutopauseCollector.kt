package com.jalberen.app.ui.screens.map

import kotlinx.coroutines.flow.FlowCollector

/** Resets the distance anchor to the current location when autopause ends. */
internal class AutopauseCollector(private val vm: MapViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only when autopause ends; a true value leaves the anchor unchanged.
        if (!value) vm._lastLocationForDistance = vm._userLocation.value
    }
}
