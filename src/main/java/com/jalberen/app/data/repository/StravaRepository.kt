/*
 * Calls the server's Strava endpoints and reports each outcome through Result. getRecentActivities
 * treats a 2xx with no body as an empty list, while uploadActivity accepts only a body whose
 * success flag is true. Both build failure messages with errorOf.
 */
package com.jalberen.app.data.repository

import com.jalberen.app.data.model.RecentActivity
import com.jalberen.app.data.model.StravaUploadRequest
import com.jalberen.app.data.model.StravaUploadResponse
import com.jalberen.app.data.remote.api.StravaApi
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import retrofit2.Response

/**
 * A failed call's message is the server's "error" text (for example "strava_not_linked"), which
 * callers match on; the raw error body when it is not JSON.
 */
@Singleton
class StravaRepository @Inject constructor(
    private val stravaApi: StravaApi
) {
    suspend fun getRecentActivities(): Result<List<RecentActivity>> = try {
        val response = stravaApi.getRecentActivities()
        if (response.isSuccessful) Result.success(response.body() ?: emptyList())
        else Result.failure(Exception(errorOf(response)))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun uploadActivity(sessionId: String): Result<StravaUploadResponse> = try {
        val response = stravaApi.uploadActivity(StravaUploadRequest(sessionId))
        val body = response.body()
        // A 2xx with success false fails with the body's error or, when that is null and the error
        // body is empty, with Upload failed.
        if (response.isSuccessful && body != null && body.success) Result.success(body)
        else Result.failure(Exception(body?.error ?: errorOf(response, "Upload failed")))
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * fallback defaults to the status text, for example HTTP 401, and is used when the error body
     * yields nothing but blank text.
     */
    private fun errorOf(response: Response<*>, fallback: String = "HTTP ${response.code()}"): String {
        val text = response.errorBody()?.string().orEmpty()
        return runCatching { JSONObject(text).getString("error") }.getOrDefault(text).ifBlank { fallback }
    }
}
