/*
 * Relays each socket error text into the view model's _errorMessage stream.
 */
package com.jalberen.app.ui.screens.map

import kotlinx.coroutines.flow.FlowCollector

internal class SocketErrorCollector(private val viewModel: MapViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._errorMessage.emit(value)
    }
}
