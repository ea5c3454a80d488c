/*
 * Sets the held state to true on every call, so repeated calls change nothing further and nothing
 * here sets it back.
 */
package com.jalberen.app.ui.screens.map

import androidx.compose.runtime.MutableState

internal class ShowScoringSheet(private val showScoringSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showScoringSheet.value = true
    }
}
