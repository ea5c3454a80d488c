/*
 * Pushes one direct message into the manager's incoming DM flow when run is awaited.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.DMMessage

class DmMessageEmitter(
    private val manager: SocketManager,
    private val message: DMMessage
) {
    suspend fun run() {
        manager._dmIncoming.emit(message)
    }
}
