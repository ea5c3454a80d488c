/*
 * Removes a username from the manager's typing users three seconds later.
 */
package com.jalberen.app.data.remote.socket

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class TypingTimeout(private val manager: SocketManager, private val username: String) {
    suspend operator fun invoke() {
        // Cancelling during the delay skips the removal.
        delay(3000)
        manager._typingUsers.update { it - username }
    }
}
