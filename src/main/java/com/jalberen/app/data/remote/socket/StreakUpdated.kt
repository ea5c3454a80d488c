/*
 * Passes the raw streak JSON object to the manager's stream without parsing it.
 */
package com.jalberen.app.data.remote.socket

import org.json.JSONObject

internal class StreakUpdated(private val manager: SocketManager, private val data: JSONObject) {
    suspend operator fun invoke() {
        manager._streakUpdated.emit(data)
    }
}
