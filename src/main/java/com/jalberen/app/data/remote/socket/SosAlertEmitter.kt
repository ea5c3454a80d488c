/*
 * Builds an SOSAlert from an incoming JSON payload and emits it on the manager's SOS alert flow.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.SOSAlert
import org.json.JSONObject

class SosAlertEmitter(
    private val manager: SocketManager,
    private val data: JSONObject
) {
    suspend fun run() {
        // Incomplete payloads still produce an alert. Missing or non-numeric coordinates become
        // NaN through optDouble, and missing strings become "".
        val alert = SOSAlert(
            userId    = data.optString("userId"),
            username  = data.optString("username"),
            latitude  = data.optDouble("latitude"),
            longitude = data.optDouble("longitude"),
            timestamp = data.optString("timestamp")
        )
        manager._sosAlert.emit(alert)
    }
}
