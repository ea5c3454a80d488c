/*
 * Request body that sends an FCM token; platform defaults to "android".
 */
package com.jalberen.app.data.model

data class FcmTokenRequest(
    val fcmToken: String,
    val platform: String = "android"
)
