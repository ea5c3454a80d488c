/*
 * Username and password sent to create a new account.
 */
package com.jalberen.app.data.model

data class RegisterRequest(
    val username: String,
    val password: String
)
