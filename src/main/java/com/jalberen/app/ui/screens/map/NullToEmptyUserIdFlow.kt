/*
 * Turns a nullable user-id flow into a non-null one by collecting upstream through
 * NullToEmptyUserIdCollector.
 */
package com.jalberen.app.ui.screens.map

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NullToEmptyUserIdFlow(private val upstream: Flow<String?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(NullToEmptyUserIdCollector(collector))
    }
}
