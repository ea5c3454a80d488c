/*
 * Profile update body in which username and avatar URL each default to null.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("username") val username: String? = null,
    @SerializedName("avatarUrl") val avatarUrl: String? = null
)
