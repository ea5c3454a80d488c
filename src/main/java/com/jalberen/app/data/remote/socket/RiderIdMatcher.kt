/*
 * A predicate that is true for any ActiveRider whose userId equals the captured rider's userId.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.ActiveRider

class RiderIdMatcher(
    private val rider: ActiveRider
) : (ActiveRider) -> Boolean {
    override fun invoke(it: ActiveRider): Boolean = it.userId == rider.userId
}
