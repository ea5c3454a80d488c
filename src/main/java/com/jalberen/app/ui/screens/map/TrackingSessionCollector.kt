/*
 * Records the id of each emitted tracking session as the last session id, overwriting the previous
 * one.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.TrackingSession
import kotlinx.coroutines.flow.FlowCollector

internal class TrackingSessionCollector(private val viewModel: MapViewModel) : FlowCollector<TrackingSession> {
    override suspend fun emit(value: TrackingSession) {
        viewModel._lastSessionId.value = value.sessionId
    }
}
