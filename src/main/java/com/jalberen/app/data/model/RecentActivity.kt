/*
 * Summarizes one activity with its times, duration, distance, point count and sync state; only
 * stravaActivityId is nullable.
 */
package com.jalberen.app.data.model

data class RecentActivity(
    val id: String,
    val activityType: String,
    val startedAt: String,
    val endedAt: String,
    val durationSeconds: Int,
    val distanceMeters: Int,
    val pointCount: Int,
    val stravaSynced: Boolean,
    val stravaActivityId: Long?,
)
