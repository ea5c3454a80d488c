/*
 * Pushes one new tracking session into the manager's tracking-started flow. Run suspends for as
 * long as that emit call does.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.TrackingSession

class TrackingStartedEmitter(
    private val manager: SocketManager,
    private val session: TrackingSession
) {
    suspend fun run() {
        manager._trackingStarted.emit(session)
    }
}
