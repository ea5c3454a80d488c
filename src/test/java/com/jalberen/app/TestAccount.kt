package com.jalberen.app

import androidx.test.core.app.ApplicationProvider
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.data.remote.ServerConfig
import com.jalberen.app.data.remote.socket.SocketManager
import com.jalberen.app.data.repository.AuthRepository
import com.jalberen.app.di.AppModule
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * An account on the server stub, driven by the app's own classes as AppModule builds them: the
 * other rider in the app's tests, or the account under test in the data tests. Registering saves
 * its token where the app reads it, so the account registered last is the app's.
 */
class TestAccount(prefix: String) {
    val username = prefix + UUID.randomUUID().toString().take(6)
    val tokenManager = TokenManager(ApplicationProvider.getApplicationContext())
    val retrofit = AppModule.provideRetrofit(AppModule.provideOkHttpClient(tokenManager), AppModule.provideGson())
    val authApi = AppModule.provideAuthApi(retrofit)
    val auth = AuthRepository(authApi, AppModule.provideUploadApi(retrofit), tokenManager)
    val socket = SocketManager(tokenManager, AppModule.provideGson())
    val userId: String get() = tokenManager.userIdFlow.value!!

    fun register() = apply { runBlocking { auth.register(username, "secret1").getOrThrow() } }

    fun connect() = apply {
        socket.connect(ServerConfig.baseUrl)
        runBlocking { withTimeout(10_000) { socket.connectionState.first { it } } }
    }
}
