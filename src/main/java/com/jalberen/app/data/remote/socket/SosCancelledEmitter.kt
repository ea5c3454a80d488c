/*
 * Turns an SOS cancellation JSON payload into an SOSAlert and emits it on the manager's
 * cancellation flow.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.SOSAlert
import org.json.JSONObject

class SosCancelledEmitter(
    private val manager: SocketManager,
    private val data: JSONObject
) {
    suspend fun run() {
        // Only the identity fields are read. The coordinates are fixed at 0.0, and because
        // timestamp is not passed, SOSAlert's default applies.
        val alert = SOSAlert(
            userId    = data.optString("userId"),
            username  = data.optString("username"),
            latitude  = 0.0,
            longitude = 0.0
        )
        manager._sosCancelled.emit(alert)
    }
}
