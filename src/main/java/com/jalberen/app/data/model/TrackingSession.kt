/*
 * Holds a tracking session's id, its activity type and its start time as text.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each JSON key matches its field name.
 */
data class TrackingSession(
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("activityType") val activityType: String,
    @SerializedName("startedAt") val startedAt: String
)
