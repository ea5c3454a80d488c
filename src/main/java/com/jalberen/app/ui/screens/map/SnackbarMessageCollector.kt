/*
 * Shows each string emitted by a flow as a short snackbar; because showSnackbar suspends until the
 * snackbar is gone, messages appear one at a time in order.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarMessageCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(
        value: String,
    ) {
        snackbarHostState.showSnackbar(
            message = value,
            duration = SnackbarDuration.Short,
        )
    }
}
