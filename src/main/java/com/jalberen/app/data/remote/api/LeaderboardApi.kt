/*
 * Declares the suspending Retrofit calls for this week's leaderboard and the previous winner.
 */
package com.jalberen.app.data.remote.api

import com.jalberen.app.data.model.LeaderboardEntry
import com.jalberen.app.data.model.LeaderboardResponse
import retrofit2.Response
import retrofit2.http.GET

interface LeaderboardApi {
    @GET("api/leaderboard/weekly")
    suspend fun getWeeklyLeaderboard(): Response<LeaderboardResponse>

    /**
     * The body type is nullable, so a successful response can still carry no winner.
     */
    @GET("api/leaderboard/winner")
    suspend fun getPreviousWinner(): Response<LeaderboardEntry?>
}
