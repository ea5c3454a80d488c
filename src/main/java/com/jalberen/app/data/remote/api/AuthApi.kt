/*
 * Declares the Retrofit endpoints for sign-in, profile, push-token registration, session routes
 * and friendships, grouped in one interface even though the paths span auth, notifications,
 * tracking and friends. Each call suspends and returns a Response wrapper. An HTTP error status
 * therefore arrives as a value with a null body, not as an exception, and callers must check
 * isSuccessful before reading body.
 */
package com.jalberen.app.data.remote.api

import com.jalberen.app.data.model.AcceptDeclineBody
import com.jalberen.app.data.model.AuthResponse
import com.jalberen.app.data.model.FacebookAuthRequest
import com.jalberen.app.data.model.FcmTokenRequest
import com.jalberen.app.data.model.FriendRequestsResponse
import com.jalberen.app.data.model.FriendsListResponse
import com.jalberen.app.data.model.FriendshipResponse
import com.jalberen.app.data.model.GoogleAuthRequest
import com.jalberen.app.data.model.LinkProviderRequest
import com.jalberen.app.data.model.LinkProviderResponse
import com.jalberen.app.data.model.LoginRequest
import com.jalberen.app.data.model.MeResponse
import com.jalberen.app.data.model.RegisterRequest
import com.jalberen.app.data.model.RouteResponse
import com.jalberen.app.data.model.SearchUsersResponse
import com.jalberen.app.data.model.SendFriendRequestBody
import com.jalberen.app.data.model.StravaAuthRequest
import com.jalberen.app.data.model.UpdateProfileRequest
import com.jalberen.app.data.model.UpdateProfileResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AuthApi {

    @POST("api/auth/register")
    suspend fun register(
        @Body request: RegisterRequest
    ): Response<AuthResponse>

    @POST("api/auth/login")
    suspend fun login(
        @Body request: LoginRequest
    ): Response<AuthResponse>

    /**
     * The three provider sign-ins return the same AuthResponse as register and login, so one
     * handler can process every sign-in result.
     */
    @POST("api/auth/google")
    suspend fun googleAuth(
        @Body request: GoogleAuthRequest
    ): Response<AuthResponse>

    @POST("api/auth/strava")
    suspend fun stravaAuth(
        @Body request: StravaAuthRequest
    ): Response<AuthResponse>
    
    @POST("api/auth/facebook")
    suspend fun facebookAuth(
        @Body request: FacebookAuthRequest
    ): Response<AuthResponse>

    /**
     * Linking returns its own LinkProviderResponse rather than AuthResponse.
     */
    @POST("api/auth/link")
    suspend fun linkProvider(
        @Body request: LinkProviderRequest
    ): Response<LinkProviderResponse>

    /**
     * GET and PATCH share the api/auth/me path, and no parameter names the user.
     */
    @GET("api/auth/me")
    suspend fun getMe(): Response<MeResponse>

    @PATCH("api/auth/me")
    suspend fun updateProfile(
        @Body request: UpdateProfileRequest
    ): Response<UpdateProfileResponse>

    /**
     * With Response<Unit> the body is discarded, so only the status code shows whether
     * registration worked.
     */
    @POST("api/notifications/register-token")
    suspend fun registerFcmToken(
        @Body request: FcmTokenRequest
    ): Response<Unit>

    /**
     * Retrofit URL-encodes the id into the path, so a slash in it stays inside one segment.
     */
    @GET("api/tracking/session/{id}/route")
    suspend fun getSessionRoute(
        @Path("id") sessionId: String
    ): Response<RouteResponse>

    @GET("api/friends")
    suspend fun getFriends(): Response<FriendsListResponse>

    @GET("api/friends/requests")
    suspend fun getFriendRequests(): Response<FriendRequestsResponse>

    /**
     * The text is sent as the q query parameter, and an empty string is still sent as q=.
     */
    @GET("api/friends/search")
    suspend fun searchUsers(@Query("q") query: String): Response<SearchUsersResponse>

    @POST("api/friends/request")
    suspend fun sendFriendRequest(@Body body: SendFriendRequestBody): Response<FriendshipResponse>

    /**
     * Accept and decline take the same body type and return the same result, so they differ only
     * by path.
     */
    @POST("api/friends/accept")
    suspend fun acceptFriendRequest(@Body body: AcceptDeclineBody): Response<FriendshipResponse>

    @POST("api/friends/decline")
    suspend fun declineFriendRequest(@Body body: AcceptDeclineBody): Response<FriendshipResponse>

    /**
     * This uses DELETE with the friend id in the path and returns the same FriendshipResponse as
     * the other friend actions.
     */
    @DELETE("api/friends/{friendId}")
    suspend fun removeFriend(@Path("friendId") friendId: String): Response<FriendshipResponse>
}
