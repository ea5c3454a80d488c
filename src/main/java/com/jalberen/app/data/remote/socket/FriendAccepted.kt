/*
 * Converts a friend-accepted JSON payload into a FriendAcceptedEvent and emits it through the
 * manager.
 */
package com.jalberen.app.data.remote.socket

import org.json.JSONObject

internal class FriendAccepted(private val manager: SocketManager, private val data: JSONObject) {
    suspend operator fun invoke() {
        manager._friendAccepted.emit(
            SocketManager.FriendAcceptedEvent(
                data.optLong("friendshipId"),
                data.optString("userId"),
                data.optString("username")
            )
        )
    }
}
