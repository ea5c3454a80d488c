/*
 * Invokable action bound to one recent activity, which asks the view model to sync it by id.
 */
package com.jalberen.app.ui.screens.settings

import com.jalberen.app.data.model.RecentActivity

internal class SyncActivityAction(
    private val viewModel: SettingsViewModel,
    private val activity: RecentActivity,
) : () -> Unit {
    override fun invoke() {
        viewModel.syncActivity(activity.id)
    }
}
