/*
 * Predicate that matches a MeetingPoint whose id equals the stored id.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.MeetingPoint

internal class MeetingPointIdMatcher(private val mpId: Long) {
    operator fun invoke(it: MeetingPoint): Boolean = it.id == mpId
}
