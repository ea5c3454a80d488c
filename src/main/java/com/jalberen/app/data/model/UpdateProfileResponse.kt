/*
 * Result of a profile update: the updated user and an optional token.
 */
package com.jalberen.app.data.model

data class UpdateProfileResponse(
    val token: String? = null,
    val user: User
)
