/*
 * Wraps the view model's stop-tracking call as a plain no-argument callback.
 */
package com.jalberen.app.ui.screens.map

class StopTrackingAction(private val viewModel: MapViewModel) : () -> Unit {
    override fun invoke() = viewModel.stopTracking()
}
