/*
 * Each call flips the held Compose boolean, so two calls restore the starting value.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

internal class ExpandedToggle(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
