/*
 * Wraps a JSON object whose friends array holds FriendUser entries.
 */
package com.jalberen.app.data.model

data class FriendsListResponse(
    val friends: List<FriendUser>
)
