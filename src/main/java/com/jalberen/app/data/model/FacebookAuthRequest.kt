/*
 * Request body that carries a single Facebook access token.
 */
package com.jalberen.app.data.model

data class FacebookAuthRequest(
    val accessToken: String
)
