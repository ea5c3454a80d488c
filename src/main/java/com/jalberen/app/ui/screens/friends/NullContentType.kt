package com.jalberen.app.ui.screens.friends

import kotlin.jvm.internal.Lambda

/**
 * Gives every item a null content type, regardless of the item.
 */
object NullContentType : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
