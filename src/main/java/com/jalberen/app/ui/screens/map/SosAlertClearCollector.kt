/*
 * Clears the active SOS alert on any alert event and ignores the event's contents.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.SOSAlert
import kotlinx.coroutines.flow.FlowCollector

internal class SosAlertClearCollector(private val viewModel: MapViewModel) : FlowCollector<SOSAlert> {
    override suspend fun emit(value: SOSAlert) {
        viewModel._activeSosAlert.value = null
    }
}
