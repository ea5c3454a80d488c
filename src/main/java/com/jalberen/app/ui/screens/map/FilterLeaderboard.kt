/*
 * Returns the list unchanged unless friendsOnly is set, in which case only entries for myId or an
 * ID in fIds remain.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.LeaderboardEntry

fun filterLeaderboard(
    list: List<LeaderboardEntry>,
    friendsOnly: Boolean,
    fIds: Set<String>,
    myId: String
): List<LeaderboardEntry> =
    when {
        friendsOnly -> list.filter { it.userId == myId || fIds.contains(it.userId) }
        else -> list
    }
