/*
 * Carries a friendship result in which every field is nullable and defaults to null.
 */
package com.jalberen.app.data.model

data class FriendshipResponse(
    val friendship: FriendshipData? = null,
    val targetUserId: String? = null,
    val success: Boolean? = null,
    val error: String? = null
)
