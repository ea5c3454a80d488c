/*
 * Holds the current and longest streak counts and a last active date that may be null.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class UserStreak(
    @SerializedName("currentStreak") val currentStreak: Int,
    @SerializedName("longestStreak") val longestStreak: Int,
    @SerializedName("lastActiveDate") val lastActiveDate: String?
)
