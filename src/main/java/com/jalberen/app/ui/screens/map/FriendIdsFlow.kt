/*
 * Presents a flow of friend lists as a flow of friend-id sets.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.FriendUser

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FriendIdsFlow(
    private val flow: Flow<List<FriendUser>>
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Nothing runs until collect is called, and each upstream list is converted by
        // FriendIdsCollector before it reaches the caller's collector.
        flow.collect(FriendIdsCollector(collector))
    }
}
