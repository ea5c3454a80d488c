/*
 * Flow collector that shows each success string as a snackbar, waiting for it to close.
 */
package com.jalberen.app.ui.screens.settings

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarSuccessCollector(private val snackbarHostState: SnackbarHostState) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
