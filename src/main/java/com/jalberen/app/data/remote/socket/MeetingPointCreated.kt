/*
 * Emits an already-parsed MeetingPoint on the manager's creation stream unchanged.
 */
package com.jalberen.app.data.remote.socket

import com.jalberen.app.data.model.MeetingPoint

internal class MeetingPointCreated(private val manager: SocketManager, private val mp: MeetingPoint) {
    suspend operator fun invoke() {
        manager._meetingPointCreated.emit(mp)
    }
}
