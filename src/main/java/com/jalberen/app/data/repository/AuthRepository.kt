/*
 * Turns AuthApi and UploadApi calls into Result values. Apart from the FCM registration, every
 * request goes through call, which makes a non-2xx status or an empty body a failure carrying the
 * server's error text. The five sign-in methods go on through signIn, which persists the returned
 * token and user before registering the FCM token. updateProfile and logout also write
 * TokenManager, so its flows change on sign-in, profile edits and sign-out.
 */
package com.jalberen.app.data.repository

import android.content.Context
import android.net.Uri
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.data.model.AuthResponse
import com.jalberen.app.data.model.FacebookAuthRequest
import com.jalberen.app.data.model.FcmTokenRequest
import com.jalberen.app.data.model.GoogleAuthRequest
import com.jalberen.app.data.model.LinkProviderRequest
import com.jalberen.app.data.model.LinkProviderResponse
import com.jalberen.app.data.model.LoginRequest
import com.jalberen.app.data.model.RegisterRequest
import com.jalberen.app.data.model.StravaAuthRequest
import com.jalberen.app.data.model.UpdateProfileRequest
import com.jalberen.app.data.model.User
import com.jalberen.app.data.remote.api.AuthApi
import com.jalberen.app.data.remote.api.UploadApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Sign-in, profile and provider linking. A successful sign-in stores the token through
 * TokenManager and registers the device's FCM token; every call reports through Result.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val authApi: AuthApi,
    private val uploadApi: UploadApi,
    private val tokenManager: TokenManager
) {
    /**
     * The register, login and provider methods differ only in the request they send; each goes
     * through signIn.
     */
    suspend fun register(username: String, password: String): Result<User> =
        signIn { authApi.register(RegisterRequest(username, password)) }

    suspend fun login(username: String, password: String): Result<User> =
        signIn { authApi.login(LoginRequest(username, password)) }

    suspend fun stravaAuth(code: String): Result<User> =
        signIn { authApi.stravaAuth(StravaAuthRequest(code)) }

    suspend fun googleAuth(idToken: String): Result<User> =
        signIn { authApi.googleAuth(GoogleAuthRequest(idToken)) }

    suspend fun facebookAuth(accessToken: String): Result<User> =
        signIn { authApi.facebookAuth(FacebookAuthRequest(accessToken)) }

    /**
     * The response wraps the user; only that user is kept.
     */
    suspend fun getMe(): Result<User> = call { authApi.getMe() }.map { it.user }

    /**
     * Passed through call without touching the stored account.
     */
    suspend fun linkProvider(request: LinkProviderRequest): Result<LinkProviderResponse> =
        call { authApi.linkProvider(request) }

    /**
     * A new username comes back with a new token, which replaces the stored one.
     */
    suspend fun updateProfile(username: String? = null, avatar: String? = null): Result<User> =
        call { authApi.updateProfile(UpdateProfileRequest(username = username, avatarUrl = avatar)) }
            .map { response ->
                val token = response.token ?: tokenManager.getToken()
                // With no new token the stored one is kept while user id and username are
                // refreshed; with no stored token either, nothing is saved.
                if (token != null) tokenManager.saveAuth(token, response.user.id, response.user.username)
                response.user
            }

    /**
     * Uploads the picked image as the multipart part "image" and gives the stored image's URL.
     */
    suspend fun uploadAvatar(context: Context, uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        // Runs on IO because the whole image is read into memory; any exception, a failed upload
        // included, becomes a failure.
        runCatching {
            // A null stream from the resolver becomes a failure with the message Cannot open
            // image.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw Exception("Cannot open image")
            // Always named avatar.jpg and typed image/jpeg, whatever the picked file really is.
            val part = MultipartBody.Part.createFormData(
                "image", "avatar.jpg", bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
            )
            // getOrThrow rethrows call's failure, so runCatching reports the server's message.
            call { uploadApi.uploadAvatar(part) }.getOrThrow().imageUrl
        }
    }

    /**
     * Only local state is cleared; no request is sent.
     */
    suspend fun logout() {
        tokenManager.clear()
    }

    /**
     * Saves the token before registering FCM, because the client's interceptor reads the token at
     * send time, so that request already carries the new bearer header.
     */
    private suspend fun signIn(request: suspend () -> Response<AuthResponse>): Result<User> =
        call(request).map { auth ->
            tokenManager.saveAuth(auth.token, auth.user.id, auth.user.username)
            registerFcmToken()
            auth.user
        }

    private suspend fun registerFcmToken() {
        // No FCM token saved yet means there is nothing to register.
        val fcmToken = tokenManager.getFcmToken() ?: return
        // A failed registration is swallowed, so sign-in still succeeds.
        try {
            authApi.registerFcmToken(FcmTokenRequest(fcmToken))
        } catch (_: Exception) {
            // Registered again at the next sign-in.
        }
    }

    /**
     * The body of a successful response, or a failure whose message is the server's "error" text
     * (the raw error body when it is not JSON).
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> = try {
        val response = request()
        val body = response.body()
        // A 2xx with no body also fails; it has no error body, so its message becomes, for
        // example, HTTP 200.
        if (response.isSuccessful && body != null) {
            Result.success(body)
        } else {
            val text = response.errorBody()?.string().orEmpty()
            // For {"error":"bad_password"} the message is bad_password; text that is not JSON, or
            // JSON without error, is used as it stands.
            val message = runCatching { JSONObject(text).getString("error") }.getOrDefault(text)
            // A blank error body gives the status instead, for example HTTP 500.
            Result.failure(Exception(message.ifBlank { "HTTP ${response.code()}" }))
        }
    } catch (e: Exception) {
        // Network and parsing exceptions become failures instead of propagating.
        Result.failure(e)
    }
}
