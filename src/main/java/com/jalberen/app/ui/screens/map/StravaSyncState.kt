/*
 * Closed set of Strava sync states: idle, syncing, success with an activity URL, error with a
 * message, or not linked.
 */
package com.jalberen.app.ui.screens.map

sealed class StravaSyncState {
    object Idle : StravaSyncState()
    object Syncing : StravaSyncState()
    data class Success(val activityUrl: String) : StravaSyncState()
    data class Error(val message: String) : StravaSyncState()
    /**
     * Every NotLinked instance holds Unit, so any two compare equal.
     */
    data class NotLinked(val dummy: Unit = Unit) : StravaSyncState()
}
