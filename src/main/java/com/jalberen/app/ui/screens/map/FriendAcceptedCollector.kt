package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.remote.socket.SocketManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles a friend accepted event: refreshes friends and pending requests,
 * then re-subscribes to riders.
 */
internal class FriendAcceptedCollector(private val vm: MapViewModel) : FlowCollector<SocketManager.FriendAcceptedEvent> {
    /**
     * The payload is unused; the calls run in turn, so riders are re-subscribed only after both
     * refreshes finish.
     */
    override suspend fun emit(value: SocketManager.FriendAcceptedEvent) {
        vm.friendsRepository.refreshFriends()
        vm.friendsRepository.refreshPendingRequests()
        vm.trackingRepository.subscribeToRiders()
    }
}
