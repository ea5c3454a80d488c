/*
 * Response wrapper carrying the list of achievements from the server.
 */
package com.jalberen.app.data.model

data class AchievementsResponse(
    val achievements: List<Achievement>
)
