/*
 * Wraps the view model's pause-tracking call as a plain no-argument callback.
 */
package com.jalberen.app.ui.screens.map

class PauseTrackingAction(private val viewModel: MapViewModel) : () -> Unit {
    override fun invoke() = viewModel.pauseTracking()
}
