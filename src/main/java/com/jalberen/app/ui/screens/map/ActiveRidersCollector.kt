package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.ActiveRider

import kotlinx.coroutines.flow.FlowCollector

/**
 * Rebuilds the rider routes from the tracking repository whenever the active rider list changes.
 */
internal class ActiveRidersCollector(private val vm: MapViewModel) : FlowCollector<List<ActiveRider>> {
    override suspend fun emit(value: List<ActiveRider>) {
        // The map is rebuilt on every emission, so riders no longer listed drop out.
        val routes = mutableMapOf<String, List<UserLocation>>()
        value.forEach { rider ->
            val pts = vm.trackingRepository.getSessionRoute(rider.sessionId)
            // Riders with an empty route get no entry.
            if (pts.isNotEmpty()) {
                routes[rider.sessionId] = pts.map { UserLocation(it.latitude, it.longitude) }
            }
        }
        // While tracking, also include the route of the own session
        val liveSessionId = vm._lastSessionId.value
        // The own session is added after the riders and replaces any entry with the same session
        // id.
        if (vm._isTracking.value && liveSessionId != null) {
            val livePts = vm.trackingRepository.getSessionRoute(liveSessionId)
            if (livePts.isNotEmpty()) {
                routes[liveSessionId] = livePts.map { UserLocation(it.latitude, it.longitude) }
            }
        }
        vm._riderRoutes.value = routes
    }
}
