/*
 * Wraps one non-null User value as the whole response.
 */
package com.jalberen.app.data.model

data class MeResponse(
    val user: User
)
