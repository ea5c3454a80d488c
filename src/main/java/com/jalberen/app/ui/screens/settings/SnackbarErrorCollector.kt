/*
 * Flow collector that shows each error string as a snackbar, suspending until it is dismissed.
 */
package com.jalberen.app.ui.screens.settings

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarErrorCollector(private val snackbarHostState: SnackbarHostState) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
