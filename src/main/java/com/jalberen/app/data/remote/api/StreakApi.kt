/*
 * Declares the single suspending Retrofit call for the current user's streak.
 */
package com.jalberen.app.data.remote.api

import com.jalberen.app.data.model.UserStreak
import retrofit2.Response
import retrofit2.http.GET

interface StreakApi {
    @GET("api/streak/me")
    suspend fun getMyStreak(): Response<UserStreak>
}
