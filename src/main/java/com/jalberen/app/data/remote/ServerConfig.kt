package com.jalberen.app.data.remote

/**
 * Where the app's server is: REST (Retrofit) and the socket both use baseUrl. Runs and tests
 * point it elsewhere with the system property jalberen.server.url.
 */
object ServerConfig {
    val baseUrl: String
        get() = System.getProperty("jalberen.server.url") ?: "https://tracking.example"
}
