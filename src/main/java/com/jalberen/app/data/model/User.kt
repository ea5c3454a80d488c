/*
 * Models a user account with an optional email and linked providers.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The avatar, auth provider and linked provider fields read snake_case JSON keys.
 */
data class User(
    val id: String,
    val username: String,
    @SerializedName("avatar_url") val avatarUrl: String?,
    @SerializedName("auth_provider") val authProvider: String,
    val email: String? = null,
    @SerializedName("linked_providers") val linkedProviders: List<String> = emptyList()
)
