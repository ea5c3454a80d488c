/*
 * Requests a cycling route between two points from the configured OSRM server and turns the
 * returned GeoJSON line into UserLocation points. A non-"Ok" response code or any exception yields
 * a two-point straight line from start to end instead.
 */
package com.jalberen.app.ui.screens.map

import com.jalberen.app.data.remote.ServerConfig
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal suspend fun fetchOsrmRoute(
    fromLng: Double, fromLat: Double,
    toLng: Double,   toLat: Double
): List<UserLocation> {
    return try {
        // OSRM takes each point as longitude,latitude, which is the reverse of the UserLocation
        // argument order.
        val url = URL(
            "${ServerConfig.osrmUrl}/route/v1/cycling/" +
            "$fromLng,$fromLat;$toLng,$toLat?overview=full&geometries=geojson"
        )
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 5_000
        conn.readTimeout = 5_000
        val body = conn.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(body)
        if (json.getString("code") != "Ok") listOf(
            UserLocation(fromLat, fromLng), UserLocation(toLat, toLng)
        )
        else {
            val coords = json.getJSONArray("routes")
                .getJSONObject(0)
                .getJSONObject("geometry")
                .getJSONArray("coordinates")
            (0 until coords.length()).map { i ->
                val pt = coords.getJSONArray(i)
                // GeoJSON pairs are [longitude, latitude], so [13.4, 52.5] becomes
                // UserLocation(52.5, 13.4).
                UserLocation(pt.getDouble(1), pt.getDouble(0))
            }
        }
    } catch (e: Exception) {
        // Any failure — fall back to straight line
        listOf(UserLocation(fromLat, fromLng), UserLocation(toLat, toLng))
    }
}
