/*
 * Declares the suspending Retrofit calls that list recent Strava activities and upload an
 * activity.
 */
package com.jalberen.app.data.remote.api

import com.jalberen.app.data.model.RecentActivity
import com.jalberen.app.data.model.StravaUploadRequest
import com.jalberen.app.data.model.StravaUploadResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface StravaApi {

    /**
     * The body deserializes straight into a list, not into a wrapper object.
     */
    @GET("api/strava/activities")
    suspend fun getRecentActivities(): Response<List<RecentActivity>>

    @POST("api/strava/upload")
    suspend fun uploadActivity(@Body request: StravaUploadRequest): Response<StravaUploadResponse>
}
