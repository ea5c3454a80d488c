/*
 * Wraps a non-null list of leaderboard entries as one response object.
 */
package com.jalberen.app.data.model

data class LeaderboardResponse(
    val entries: List<LeaderboardEntry>
)
