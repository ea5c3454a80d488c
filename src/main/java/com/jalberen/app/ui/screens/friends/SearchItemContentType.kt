/*
 * Turns an item-based lambda into an index-based one by passing it items[index].
 */
package com.jalberen.app.ui.screens.friends

class SearchItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
