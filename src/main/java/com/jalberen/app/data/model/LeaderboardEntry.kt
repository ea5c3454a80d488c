/*
 * Describes one leaderboard row: user id, name, optional avatar URL, points, and distance in
 * meters, whose constructor default is 0.0.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class LeaderboardEntry(
    @SerializedName("userId")
    val userId: String,
    val username: String,
    @SerializedName("avatarUrl")
    val avatarUrl: String? = null,
    val points: Double,
    @SerializedName("distanceMeters")
    val distanceMeters: Double = 0.0
)
