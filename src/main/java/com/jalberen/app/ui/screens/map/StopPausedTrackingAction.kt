/*
 * Stops tracking through the view model, the same call StopTrackingAction makes.
 */
package com.jalberen.app.ui.screens.map

class StopPausedTrackingAction(private val viewModel: MapViewModel) : () -> Unit {
    override fun invoke() = viewModel.stopTracking()
}
