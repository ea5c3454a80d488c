/*
 * Records one position fix: required coordinates and a timestamp string, with nullable altitude,
 * speed and accuracy.
 */
package com.jalberen.app.data.model

import com.google.gson.annotations.SerializedName

data class LocationPoint(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double?,
    val speed: Float?,
    val accuracy: Float?,
    @SerializedName("recordedAt")
    val recordedAt: String
)
