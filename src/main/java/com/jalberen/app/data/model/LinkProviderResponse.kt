/*
 * Holds an optional user, a confirmation flag defaulting to false, and two optional email strings.
 */
package com.jalberen.app.data.model

data class LinkProviderResponse(
    val user: User? = null,
    val requiresConfirmation: Boolean = false,
    val currentEmail: String? = null,
    val providerEmail: String? = null
)
