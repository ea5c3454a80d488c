package com.jalberen.app.data.remote

/**
 * Where the servers are. baseUrl is the app's server, for REST (Retrofit) and the socket;
 * osrmUrl is the routing server. Runs and tests point them elsewhere with the system properties
 * jalberen.server.url and jalberen.osrm.url.
 */
object ServerConfig {
    val baseUrl: String
        get() = System.getProperty("jalberen.server.url") ?: "https://tracking.example"

    val osrmUrl: String
        get() = System.getProperty("jalberen.osrm.url") ?: "https://router.project-osrm.org"
}
