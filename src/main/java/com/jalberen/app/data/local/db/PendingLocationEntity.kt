package com.jalberen.app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A location fix recorded during a session and not yet sent to the server. createdAt (epoch ms)
 * orders the queue and decides when a fix is too old to send.
 */
@Entity(tableName = "pending_locations")
data class PendingLocationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: String,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double?,
    val speed: Float?,
    val accuracy: Float?,
    val bearing: Float?,
    val recordedAt: String,
    val createdAt: Long = System.currentTimeMillis()
)
