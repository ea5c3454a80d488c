package com.jalberen.app.data.remote.socket

import kotlinx.coroutines.delay

internal class TypingTimeout(private val manager: SocketManager, private val username: String) {
    suspend operator fun invoke() {
        // Waits 3000 ms, then drops username from the typing value; an absent name leaves it
        // unchanged.
        delay(3000)
        manager._typingUsers.value = manager._typingUsers.value - username
    }
}
