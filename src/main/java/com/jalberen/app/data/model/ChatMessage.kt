/*
 * Holds one chat message as read by Gson; the JSON keys match the property names, and imageUrl may
 * be null.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class ChatMessage(
    val id: Long,
    @SerializedName("userId") val userId: String,
    val username: String,
    val message: String,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("createdAt") val createdAt: String
)
