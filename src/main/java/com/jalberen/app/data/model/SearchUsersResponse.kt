/*
 * Wraps the users of a search result as a list of FriendUser.
 */
package com.jalberen.app.data.model

data class SearchUsersResponse(
    val users: List<FriendUser>,
)
