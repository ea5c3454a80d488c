/*
 * Builds a FriendRequestEvent from a request payload and emits it on the manager's stream.
 */
package com.jalberen.app.data.remote.socket

import org.json.JSONObject

internal class FriendRequestReceived(private val manager: SocketManager, private val data: JSONObject) {
    suspend operator fun invoke() {
        manager._friendRequestReceived.emit(
            SocketManager.FriendRequestEvent(
                data.optLong("friendshipId"),
                data.optString("requesterId"),
                data.optString("requesterUsername")
            )
        )
    }
}
