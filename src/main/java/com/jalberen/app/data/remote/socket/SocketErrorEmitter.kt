/*
 * Forwards one socket error message string into the manager's error flow.
 */
package com.jalberen.app.data.remote.socket

class SocketErrorEmitter(
    private val manager: SocketManager,
    private val message: String
) {
    suspend fun run() {
        manager._socketError.emit(message)
    }
}
