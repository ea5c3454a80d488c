/*
 * Returns the size of the chat message list, read from the state on each call.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.State
import com.jalberen.app.data.model.ChatMessage

internal class ChatMessageCount(
    private val chatMessages: State<List<ChatMessage>>,
) : Function0<Int> {
    override operator fun invoke(): Int = chatMessages.value.size
}
