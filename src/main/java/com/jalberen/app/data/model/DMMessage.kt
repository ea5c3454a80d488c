/*
 * Holds one direct message read by Gson: the sender by id and username, the recipient by id only,
 * and an optional imageUrl.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class DMMessage(
    @SerializedName("fromUserId") val fromUserId: String,
    @SerializedName("fromUsername") val fromUsername: String,
    @SerializedName("toUserId") val toUserId: String,
    val message: String,
    val timestamp: String,
    @SerializedName("imageUrl") val imageUrl: String? = null
)
