/*
 * Wraps a route's points as a single list of LocationPoint values.
 */
package com.jalberen.app.data.model

data class RouteResponse(
    val points: List<LocationPoint>,
)
