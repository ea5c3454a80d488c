/*
 * Hilt bindings for the app-wide networking and storage objects. One Gson and one OkHttpClient
 * feed a single Retrofit, from which each API interface is created once, so every API shares the
 * interceptor that attaches TokenManager's current token. The Room database is a singleton too,
 * while the DAO binding is unscoped and fetched from that database on each injection.
 */
package com.jalberen.app.di

import android.content.Context
import androidx.room.Room
import com.google.gson.Gson
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.data.local.db.AppDatabase
import com.jalberen.app.data.local.db.PendingLocationDao
import com.jalberen.app.data.remote.ServerConfig
import com.jalberen.app.data.remote.api.AchievementApi
import com.jalberen.app.data.remote.api.AuthApi
import com.jalberen.app.data.remote.api.LeaderboardApi
import com.jalberen.app.data.remote.api.StravaApi
import com.jalberen.app.data.remote.api.StreakApi
import com.jalberen.app.data.remote.api.UploadApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Plain Gson with default settings, used by Retrofit's converter for every JSON body.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * Every request carries the stored token, read when the request is sent.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(tokenManager: TokenManager): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenManager.tokenFlow.value
            // Signed out, the request goes unchanged and without an Authorization header.
            val request = if (token == null) chain.request()
            else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            chain.proceed(request)
        }
        .build()

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(ServerConfig.baseUrl.trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Every API comes from the same Retrofit and so shares its client and token header.
     */
    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideUploadApi(retrofit: Retrofit): UploadApi = retrofit.create(UploadApi::class.java)

    @Provides
    @Singleton
    fun provideLeaderboardApi(retrofit: Retrofit): LeaderboardApi = retrofit.create(LeaderboardApi::class.java)

    @Provides
    @Singleton
    fun provideStravaApi(retrofit: Retrofit): StravaApi = retrofit.create(StravaApi::class.java)

    @Provides
    @Singleton
    fun provideStreakApi(retrofit: Retrofit): StreakApi = retrofit.create(StreakApi::class.java)

    @Provides
    @Singleton
    fun provideAchievementApi(retrofit: Retrofit): AchievementApi = retrofit.create(AchievementApi::class.java)

    /**
     * Stored as jalberen.db; the builder adds no migrations and no destructive fallback.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "jalberen.db").build()

    /**
     * Unscoped: each injection asks the singleton database for its DAO.
     */
    @Provides
    fun providePendingLocationDao(database: AppDatabase): PendingLocationDao = database.pendingLocationDao()
}
