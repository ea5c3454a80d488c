package com.jalberen.app.ui.screens.friends

/** Captures the `key` selector and the items list. */
internal class FriendRequestsTabKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
