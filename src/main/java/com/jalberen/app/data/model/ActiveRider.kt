package com.jalberen.app.data.model

/**
 * A rider who is recording now, as the riders:update snapshot and rider:* events send it.
 * speed is in m/s; bearing, speed and startedAt may be missing.
 */
data class ActiveRider(
    val userId: String,
    val username: String,
    val avatarUrl: String? = null,
    val sessionId: String,
    val activityType: String? = null,
    val latitude: Double,
    val longitude: Double,
    val speed: Float? = null,
    val bearing: Float? = null,
    val startedAt: String? = null,
    val paused: Boolean = false
)
