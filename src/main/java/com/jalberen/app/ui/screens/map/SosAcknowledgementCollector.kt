/*
 * Relays each SOS acknowledgement into the view model's _sosAcknowledgements stream, with no
 * filtering and no state of its own.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.model.SOSAcknowledgement
import kotlinx.coroutines.flow.FlowCollector

internal class SosAcknowledgementCollector(private val viewModel: MapViewModel) : FlowCollector<SOSAcknowledgement> {
    override suspend fun emit(value: SOSAcknowledgement) {
        viewModel._sosAcknowledgements.emit(value)
    }
}
