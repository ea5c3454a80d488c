package com.jalberen.app.data.model

/**
 * What every sign-in returns: the bearer token and the signed-in user.
 */
data class AuthResponse(
    val token: String,
    val user: User
)
