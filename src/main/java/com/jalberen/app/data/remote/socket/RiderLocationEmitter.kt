/*
 * Pushes one rider's location update into the manager's rider-location flow. Run suspends for as
 * long as that emit call does.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.ActiveRider

class RiderLocationEmitter(
    private val manager: SocketManager,
    private val rider: ActiveRider
) {
    suspend fun run() {
        manager._riderLocationUpdates.emit(rider)
    }
}
