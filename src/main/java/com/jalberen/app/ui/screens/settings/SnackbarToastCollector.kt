/*
 * Flow collector that shows each toast message as a snackbar, one after another in order.
 */
package com.jalberen.app.ui.screens.settings

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarToastCollector(private val snackbarHostState: SnackbarHostState) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
