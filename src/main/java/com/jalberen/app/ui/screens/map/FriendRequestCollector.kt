package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.remote.socket.SocketManager

import kotlinx.coroutines.flow.FlowCollector

/** Refreshes pending friend requests whenever a friend request event arrives. */
internal class FriendRequestCollector(private val vm: MapViewModel) : FlowCollector<SocketManager.FriendRequestEvent> {
    override suspend fun emit(value: SocketManager.FriendRequestEvent) {
        // The event payload is ignored; every event triggers a full refresh of pending requests.
        vm.friendsRepository.refreshPendingRequests()
    }
}
