/*
 * Pairs a friendship's numeric id with its status, kept as free text.
 */
package com.jalberen.app.data.model

data class FriendshipData(
    val id: Long,
    val status: String
)
