/*
 * Holds one friend request read by Gson; @SerializedName maps snake_case keys such as requester_id
 * to camelCase properties, and only the avatar may be null.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class FriendRequest(
    val id: Long,
    @SerializedName("requester_id") val requesterId: String,
    @SerializedName("addressee_id") val addresseeId: String,
    val status: String,
    @SerializedName("requester_username") val requesterUsername: String,
    @SerializedName("requester_avatar_url") val requesterAvatarUrl: String? = null
)
