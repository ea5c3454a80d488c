/*
 * Names a session to upload to Strava, optionally with an activity title.
 */
package com.jalberen.app.data.model

data class StravaUploadRequest(
    val sessionId: String,
    val activityName: String? = null
)
