/*
 * Declares the single Retrofit call that fetches the current user's achievements as a suspending
 * request.
 */
package com.jalberen.app.data.remote.api

import com.jalberen.app.data.model.AchievementsResponse
import retrofit2.Response
import retrofit2.http.GET

interface AchievementApi {

    @GET("api/achievements/me")
    suspend fun getMyAchievements(): Response<AchievementsResponse>
}
