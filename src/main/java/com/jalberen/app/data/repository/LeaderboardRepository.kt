package com.jalberen.app.data.repository

import com.jalberen.app.data.model.LeaderboardEntry
import com.jalberen.app.data.remote.api.LeaderboardApi
import com.jalberen.app.data.remote.socket.SocketManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow

/**
 * The weekly leaderboard and last week's winner live in SocketManager, which the socket keeps
 * current; REST only seeds them until the first push.
 */
@Singleton
class LeaderboardRepository @Inject constructor(
    private val leaderboardApi: LeaderboardApi,
    private val socketManager: SocketManager
) {
    val leaderboard: StateFlow<List<LeaderboardEntry>> = socketManager.leaderboard
    val previousWinner: StateFlow<LeaderboardEntry?> = socketManager.previousWinner

    suspend fun fetchAndSeedLeaderboard() {
        try {
            val response = leaderboardApi.getWeeklyLeaderboard()
            if (response.isSuccessful) socketManager.seedLeaderboardIfEmpty(response.body()?.entries ?: emptyList())
        } catch (_: Exception) {
            // The socket's leaderboard:update fills it later.
        }
    }

    suspend fun fetchAndSeedPreviousWinner() {
        try {
            // 204 means no winner yet: body() is null and nothing is seeded.
            val response = leaderboardApi.getPreviousWinner()
            if (response.isSuccessful) response.body()?.let { socketManager.seedPreviousWinnerIfNull(it) }
        } catch (_: Exception) {
        }
    }
}
