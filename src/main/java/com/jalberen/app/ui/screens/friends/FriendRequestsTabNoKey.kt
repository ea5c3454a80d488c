package com.jalberen.app.ui.screens.friends

/**
 * Always returns null, whatever item it is given.
 */
internal object FriendRequestsTabNoKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
