/*
 * Wraps the view model's resume-tracking call as a plain no-argument callback.
 */
package com.jalberen.app.ui.screens.map

class ResumeTrackingAction(private val viewModel: MapViewModel) : () -> Unit {
    override fun invoke() = viewModel.resumeTracking()
}
