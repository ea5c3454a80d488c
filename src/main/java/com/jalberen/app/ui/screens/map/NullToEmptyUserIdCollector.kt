/*
 * Passes each user id downstream, turning null into an empty string.
 */
package com.jalberen.app.ui.screens.map

import kotlinx.coroutines.flow.FlowCollector

internal class NullToEmptyUserIdCollector(private val downstream: FlowCollector<String>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) = downstream.emit(value ?: "")
}
