/*
 * Carries one reaction from a user; targetUserId defaults to null.
 */
package com.jalberen.app.data.model

data class ReactionEvent(
    val fromUserId: String,
    val fromUsername: String,
    val reaction: String,
    val targetUserId: String? = null,
)
