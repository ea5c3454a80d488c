/*
 * Callback that stops following first, then stops navigating, on the view model.
 */
package com.jalberen.app.ui.screens.map

class StopFollowingAndNavigatingAction(private val viewModel: MapViewModel) : () -> Unit {
    override fun invoke() { viewModel.stopFollowing(); viewModel.stopNavigating() }
}
