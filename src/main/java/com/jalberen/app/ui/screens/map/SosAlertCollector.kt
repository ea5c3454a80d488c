/*
 * Stores each received SOS alert as the active one, replacing any previous alert.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.SOSAlert
import kotlinx.coroutines.flow.FlowCollector

internal class SosAlertCollector(private val viewModel: MapViewModel) : FlowCollector<SOSAlert> {
    override suspend fun emit(value: SOSAlert) {
        viewModel._activeSosAlert.value = value
    }
}
