/*
 * Identifies a user, by id and username, in an SOS acknowledgement.
 */
package com.jalberen.app.data.model

data class SOSAcknowledgement(
    val userId: String,
    val username: String,
)
