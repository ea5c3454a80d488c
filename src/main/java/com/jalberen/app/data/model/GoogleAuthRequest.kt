/*
 * Holds a single non-null ID token string for Google authentication.
 */
package com.jalberen.app.data.model

data class GoogleAuthRequest(
    val idToken: String
)
