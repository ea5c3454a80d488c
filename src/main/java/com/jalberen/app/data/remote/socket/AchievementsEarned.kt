/*
 * Forwards a list of earned achievement ids to the manager's stream.
 */
package com.jalberen.app.data.remote.socket

internal class AchievementsEarned(private val manager: SocketManager, private val ids: List<String>) {
    suspend operator fun invoke() {
        manager._achievementsEarned.emit(ids)
    }
}
