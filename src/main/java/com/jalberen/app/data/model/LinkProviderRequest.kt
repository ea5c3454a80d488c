/*
 * Names a provider plus an optional ID token, access token or code, with confirmDifferentEmail
 * defaulting to false.
 */
package com.jalberen.app.data.model

data class LinkProviderRequest(
    val provider: String,
    val idToken: String? = null,
    val accessToken: String? = null,
    val code: String? = null,
    val confirmDifferentEmail: Boolean = false
)
