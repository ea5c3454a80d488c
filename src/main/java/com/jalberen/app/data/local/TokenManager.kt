package com.jalberen.app.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in account (token, user id, username) and the FCM token, kept in SharedPreferences so
 * they survive a restart. The flows hold the current values; null means signed out.
 */
@Singleton
class TokenManager @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    private val _token = MutableStateFlow(prefs.getString(KEY_TOKEN, null))
    val tokenFlow: StateFlow<String?> = _token.asStateFlow()

    private val _userId = MutableStateFlow(prefs.getString(KEY_USER_ID, null))
    val userIdFlow: StateFlow<String?> = _userId.asStateFlow()

    private val _username = MutableStateFlow(prefs.getString(KEY_USERNAME, null))
    val usernameFlow: StateFlow<String?> = _username.asStateFlow()

    suspend fun getToken(): String? = _token.value

    suspend fun getUserId(): String? = _userId.value

    suspend fun getFcmToken(): String? = prefs.getString(KEY_FCM_TOKEN, null)

    suspend fun saveAuth(token: String, userId: String, username: String) {
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USER_ID, userId)
            .putString(KEY_USERNAME, username).apply()
        _token.value = token
        _userId.value = userId
        _username.value = username
    }

    suspend fun saveFcmToken(token: String) {
        prefs.edit().putString(KEY_FCM_TOKEN, token).apply()
    }

    /**
     * Signs out. The FCM token belongs to the device, so it stays.
     */
    suspend fun clear() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER_ID).remove(KEY_USERNAME).apply()
        _token.value = null
        _userId.value = null
        _username.value = null
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_USERNAME = "username"
        const val KEY_FCM_TOKEN = "fcm_token"
    }
}
