package com.jalberen.app.ui.screens.map

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map nulls to empty strings so Flow<String?> can be collected as Flow<String>. */
internal class NullToEmptyUsernameFlow(private val upstream: Flow<String?>) : Flow<String> {
    /**
     * Each collect runs its own upstream collection through a fresh wrapping collector.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(NullToEmptyUsernameCollector(collector))
    }
}
