/*
 * Each call inverts the held MutableState, so anything reading that state sees the alternated
 * value.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

internal class ExpandedToggleInRow(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
