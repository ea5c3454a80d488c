/*
 * Turns each emitted friend list into its set of ids and passes that set to the wrapped collector.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.FriendUser

import kotlinx.coroutines.flow.FlowCollector

internal class FriendIdsCollector(
    private val collector: FlowCollector<Set<String>>
) : FlowCollector<List<FriendUser>> {
    override suspend fun emit(value: List<FriendUser>) {
        // Duplicate ids collapse into one entry, and an empty list emits an empty set.
        collector.emit(value.map { it.id }.toSet())
    }
}
