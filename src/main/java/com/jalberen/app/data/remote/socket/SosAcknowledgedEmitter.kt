/*
 * Turns an SOS acknowledgement JSON payload into an SOSAcknowledgement and emits it on the
 * manager's acknowledgement flow.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.SOSAcknowledgement
import org.json.JSONObject

class SosAcknowledgedEmitter(
    private val manager: SocketManager,
    private val data: JSONObject
) {
    suspend fun run() {
        // Missing userId or username keys become empty strings instead of throwing, because
        // optString falls back to "".
        val ack = SOSAcknowledgement(
            userId   = data.optString("userId"),
            username = data.optString("username")
        )
        manager._sosAcknowledged.emit(ack)
    }
}
