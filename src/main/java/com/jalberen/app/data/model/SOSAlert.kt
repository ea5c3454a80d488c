/*
 * Holds an SOS alert's sender and coordinates; timestamp defaults to null.
 */
package com.jalberen.app.data.model

data class SOSAlert(
    val userId: String,
    val username: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: String? = null,
)
