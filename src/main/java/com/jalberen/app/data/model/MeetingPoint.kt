/*
 * Holds one meeting point at a coordinate; creatorUsername, isActive and createdAt may be omitted
 * and then take their defaults.
 */
package com.jalberen.app.data.model

data class MeetingPoint(
    val id: Long,
    val creatorId: String,
    val creatorUsername: String? = null,
    val title: String?,
    val latitude: Double,
    val longitude: Double,
    val meetingTime: String?,
    val isActive: Boolean = true,
    val createdAt: String? = null,
)
