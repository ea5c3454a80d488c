/*
 * Username and password sent to sign in to an existing account.
 */
package com.jalberen.app.data.model

data class LoginRequest(
    val username: String,
    val password: String
)
