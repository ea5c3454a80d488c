/*
 * A callable object that inverts the held boolean state each time it runs, starting from its
 * current value.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

internal class ExpandedToggleInSheet(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
