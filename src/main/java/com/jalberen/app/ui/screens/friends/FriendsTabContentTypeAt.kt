package com.jalberen.app.ui.screens.friends

/** Captures the `contentType` selector and the items list. */
internal class FriendsTabContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Maps a list position to the content type of the element there.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
