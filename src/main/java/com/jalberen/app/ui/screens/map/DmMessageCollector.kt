/*
 * Forwards each direct message to the view model, records the sender's name, and counts the
 * message as unread unless its conversation is open.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.DMMessage
import kotlinx.coroutines.flow.FlowCollector

internal class DmMessageCollector(private val viewModel: MapViewModel) : FlowCollector<DMMessage> {
    override suspend fun emit(value: DMMessage) {
        viewModel._dmIncoming.emit(value)
        val current = viewModel._dmUsernames.value.toMutableMap()
        current[value.fromUserId] = value.fromUsername
        viewModel._dmUsernames.value = current
        // The user's own sent messages count toward the recipient's thread, and all others toward
        // the sender's. A missing count starts at 0, so the first message makes it 1.
        val partnerId = if (value.fromUserId == viewModel.trackingRepository.cachedUserId) value.toUserId else value.fromUserId
        if (viewModel._dmPartnerId.value != partnerId) {
            val counts = viewModel._dmUnreadCounts.value.toMutableMap()
            counts[partnerId] = (counts[partnerId] ?: 0) + 1
            viewModel._dmUnreadCounts.value = counts
        }
    }
}
