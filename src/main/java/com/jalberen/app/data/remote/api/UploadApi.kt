/*
 * Declares multipart Retrofit uploads for an avatar and a general image, both returning the stored
 * image URL.
 */
package com.jalberen.app.data.remote.api

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadApi {

    @Multipart
    @POST("api/upload/avatar")
    suspend fun uploadAvatar(
        @Part image: MultipartBody.Part
    ): Response<UploadResponse>

    @Multipart
    @POST("api/upload")
    suspend fun uploadImage(
        @Part image: MultipartBody.Part
    ): Response<UploadResponse>
}
