/*
 * Reports an upload result, where the activity id, URL and error may be null.
 */
package com.jalberen.app.data.model

data class StravaUploadResponse(
    val success: Boolean,
    val activityId: Long?,
    val activityUrl: String?,
    val error: String?
)
