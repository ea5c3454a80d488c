/*
 * Turns a reaction payload into a ReactionEvent and emits it on the manager's received-reaction
 * stream.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.ReactionEvent
import org.json.JSONObject

internal class ReactionReceived(private val manager: SocketManager, private val data: JSONObject) {
    suspend operator fun invoke() {
        manager._reactionReceived.emit(
            ReactionEvent(
                fromUserId = data.optString("fromUserId"),
                fromUsername = data.optString("fromUsername"),
                reaction = data.optString("reaction")
            )
        )
    }
}
