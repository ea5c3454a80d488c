package com.jalberen.app.ui.screens.map

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import java.util.Locale
import kotlin.math.abs

/** A position on the map, latitude first. */
data class UserLocation(val latitude: Double, val longitude: Double)

private const val MARKER_SIZE = 96

private val riderColors = listOf("#E53935", "#1E88E5", "#43A047", "#FB8C00", "#8E24AA", "#00ACC1", "#F4511E", "#3949AB")

/** One colour per rider, the same on every device: the id picks it from a fixed palette. */
fun getRiderColor(userId: String): String = riderColors[abs(userId.hashCode() % riderColors.size)]

/** The style image name of a rider's marker; it changes with the name and with an avatar. */
fun getMarkerImageName(username: String, userId: String, hasAvatar: Boolean): String =
    "rider_${userId}_${username}_${if (hasAvatar) "avatar" else "initial"}"

/** A filled circle in the rider's colour with a white ring and the initial in white. */
fun createMarkerBitmap(initial: String, color: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(MARKER_SIZE, MARKER_SIZE, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val center = MARKER_SIZE / 2f
    paint.color = Color.WHITE
    canvas.drawCircle(center, center, center, paint)
    paint.color = color
    canvas.drawCircle(center, center, center - 6, paint)
    paint.color = Color.WHITE
    paint.textSize = MARKER_SIZE * 0.45f
    paint.textAlign = Paint.Align.CENTER
    paint.isFakeBoldText = true
    canvas.drawText(initial, center, center - (paint.descent() + paint.ascent()) / 2, paint)
    return bitmap
}

/** The avatar cut to a circle inside a ring of the rider's colour. */
fun createAvatarMarkerBitmap(avatar: Bitmap, color: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(MARKER_SIZE, MARKER_SIZE, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val center = MARKER_SIZE / 2f
    paint.color = color
    canvas.drawCircle(center, center, center, paint)
    val scaled = Bitmap.createScaledBitmap(avatar, MARKER_SIZE - 12, MARKER_SIZE - 12, true)
    paint.shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    canvas.translate(6f, 6f)
    canvas.drawCircle(center - 6, center - 6, center - 6, paint)
    return bitmap
}

/** An orange circle with a white dot: the meeting point marker. */
fun createMeetingMarkerBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(MARKER_SIZE, MARKER_SIZE, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val center = MARKER_SIZE / 2f
    paint.color = Color.parseColor("#E65100")
    canvas.drawCircle(center, center, center - 4, paint)
    paint.color = Color.WHITE
    canvas.drawCircle(center, center, center / 3, paint)
    return bitmap
}

/** "850 m" below a kilometre, "1.2 km" from there on. */
fun formatDistance(meters: Double): String =
    if (meters < 1000) "${meters.toInt()} m" else String.format(Locale.US, "%.1f km", meters / 1000)
