/*
 * Relays each reaction event into the view model's _incomingReaction stream, suspending until that
 * emit returns.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.ReactionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ReactionIncomingCollector(private val viewModel: MapViewModel) : FlowCollector<ReactionEvent> {
    override suspend fun emit(value: ReactionEvent) {
        viewModel._incomingReaction.emit(value)
    }
}
