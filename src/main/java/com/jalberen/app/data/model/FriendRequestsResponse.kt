/*
 * Wraps a JSON object whose requests array holds FriendRequest entries.
 */
package com.jalberen.app.data.model

data class FriendRequestsResponse(
    val requests: List<FriendRequest>
)
