package com.jalberen.app.data.repository

import com.jalberen.app.data.model.RecentActivity
import com.jalberen.app.data.model.StravaUploadRequest
import com.jalberen.app.data.model.StravaUploadResponse
import com.jalberen.app.data.remote.api.StravaApi
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A failed call's message is the server's error text as sent (for example one containing
 * "strava_not_linked"), which callers match on.
 */
@Singleton
class StravaRepository @Inject constructor(
    private val stravaApi: StravaApi
) {
    suspend fun getRecentActivities(): Result<List<RecentActivity>> = try {
        val response = stravaApi.getRecentActivities()
        if (response.isSuccessful) Result.success(response.body() ?: emptyList())
        else Result.failure(Exception(response.errorBody()?.string() ?: "HTTP ${response.code()}"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun uploadActivity(sessionId: String): Result<StravaUploadResponse> = try {
        val response = stravaApi.uploadActivity(StravaUploadRequest(sessionId))
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) Result.success(body)
        else Result.failure(Exception(body?.error ?: response.errorBody()?.string() ?: "Upload failed"))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
