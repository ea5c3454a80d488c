/*
 * Forwards each call to the wrapped callback unchanged and keeps no state of its own.
 */
package com.jalberen.app.ui.screens.map

internal class FriendsOnlyToggle(private val onToggleFriendsOnly: () -> Unit) : () -> Unit {
    override fun invoke() {
        onToggleFriendsOnly()
    }
}
