/*
 * Predicate matching a MeetingPoint by id alone, ignoring its other fields.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.MeetingPoint

internal class MeetingPointMatcher(private val point: MeetingPoint) {
    operator fun invoke(it: MeetingPoint): Boolean = it.id == point.id
}
