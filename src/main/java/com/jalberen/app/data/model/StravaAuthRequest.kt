package com.jalberen.app.data.model

/**
 * The authorization code from Strava's OAuth redirect.
 */
data class StravaAuthRequest(
    val code: String
)
