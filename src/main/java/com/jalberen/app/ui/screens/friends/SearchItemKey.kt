/*
 * Index-based key lookup: passes items[index] to the key lambda and returns its result.
 */
package com.jalberen.app.ui.screens.friends

class SearchItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
