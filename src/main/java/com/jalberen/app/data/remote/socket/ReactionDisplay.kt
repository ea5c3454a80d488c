/*
 * Parses a reaction payload, including its target user id, into a ReactionEvent and emits it on
 * the display stream.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.ReactionEvent
import org.json.JSONObject

internal class ReactionDisplay(private val manager: SocketManager, private val data: JSONObject) {
    suspend operator fun invoke() {
        manager._reactionDisplay.emit(
            ReactionEvent(
                fromUserId = data.optString("fromUserId"),
                fromUsername = data.optString("fromUsername"),
                reaction = data.optString("reaction"),
                targetUserId = data.optString("targetUserId")
            )
        )
    }
}
