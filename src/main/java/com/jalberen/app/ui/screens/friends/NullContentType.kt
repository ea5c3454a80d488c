/*
 * Function object that ignores its argument and always returns null.
 */
package com.jalberen.app.ui.screens.friends

object NullContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
