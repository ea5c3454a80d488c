/*
 * Carries a provider, the current and provider emails, and an optional id token, access token or
 * code, each defaulting to null.
 */
package com.jalberen.app.ui.screens.settings

data class LinkConfirmation(
    val provider: String,
    val currentEmail: String,
    val providerEmail: String,
    val idToken: String? = null,
    val accessToken: String? = null,
    val code: String? = null
)
