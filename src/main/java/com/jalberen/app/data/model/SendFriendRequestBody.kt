/*
 * Request body naming, by username, the user to send a friend request to.
 */
package com.jalberen.app.data.model

data class SendFriendRequestBody(
    val username: String
)
