/*
 * A predicate that is true for any ActiveRider whose userId equals the given string.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.ActiveRider

class UserIdMatcher(
    private val userId: String
) : (ActiveRider) -> Boolean {
    override fun invoke(it: ActiveRider): Boolean = it.userId == userId
}
