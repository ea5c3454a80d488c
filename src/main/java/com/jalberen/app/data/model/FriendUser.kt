/*
 * Holds one friend entry; the avatar_url key fills avatarUrl, which may be null.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class FriendUser(
    val id: String,
    val username: String,
    @SerializedName("avatar_url") val avatarUrl: String? = null
)
