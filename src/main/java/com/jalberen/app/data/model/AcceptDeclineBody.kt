/*
 * Request body naming, by id, the friendship to accept or decline.
 */
package com.jalberen.app.data.model

data class AcceptDeclineBody(
    val friendshipId: Long
)
