/*
 * Keeps the signed-in user's friend list, incoming friend requests and user-search results in
 * three StateFlows that callers observe, and fills them from AuthApi calls. The refresh methods
 * replace a list only on a successful response; otherwise they log and keep the old value. Send,
 * accept, decline and remove return a Result, and on success they first re-fetch the lists that
 * the change can affect. Observers therefore have fresh data by the time the caller sees success.
 */
package com.jalberen.app.data.repository

import android.util.Log
import com.jalberen.app.data.model.AcceptDeclineBody
import com.jalberen.app.data.model.FriendRequest
import com.jalberen.app.data.model.FriendUser
import com.jalberen.app.data.model.SendFriendRequestBody
import com.jalberen.app.data.remote.api.AuthApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * As a Singleton, every injection point shares the same three flows, so a refresh triggered from
 * one screen updates all observers.
 */
@Singleton
class FriendsRepository @Inject constructor(
    private val authApi: AuthApi
) {
    /**
     * The mutable flows stay private and only read-only views are exposed, so every write goes
     * through this class's methods.
     */
    private val _friends = MutableStateFlow<List<FriendUser>>(emptyList())
    val friends: StateFlow<List<FriendUser>> = _friends.asStateFlow()

    private val _pendingRequests = MutableStateFlow<List<FriendRequest>>(emptyList())
    val pendingRequests: StateFlow<List<FriendRequest>> = _pendingRequests.asStateFlow()

    private val _searchResults = MutableStateFlow<List<FriendUser>>(emptyList())
    val searchResults: StateFlow<List<FriendUser>> = _searchResults.asStateFlow()

    suspend fun refreshFriends() {
        try {
            val response = authApi.getFriends()
            if (response.isSuccessful) {
                // A successful response with a null body or null list sets an empty list rather
                // than keeping the previous one.
                _friends.value = response.body()?.friends ?: emptyList()
            } else {
                Log.e("FriendsRepo", "getFriends failed: ${response.code()} ${response.errorBody()?.string()}")
            }
        } catch (e: Exception) {
            // Network and parsing exceptions are only logged, leaving the current list unchanged.
            Log.e("FriendsRepo", "getFriends exception", e)
        }
    }

    suspend fun refreshPendingRequests() {
        try {
            val response = authApi.getFriendRequests()
            if (response.isSuccessful) {
                _pendingRequests.value = response.body()?.requests ?: emptyList()
            } else {
                Log.e("FriendsRepo", "getFriendRequests failed: ${response.code()} ${response.errorBody()?.string()}")
            }
        } catch (e: Exception) {
            Log.e("FriendsRepo", "getFriendRequests exception", e)
        }
    }

    suspend fun sendRequest(username: String): Result<Unit> {
        return try {
            Log.d("FriendsRepo", "sendRequest: username=$username")
            val response = authApi.sendFriendRequest(SendFriendRequestBody(username))
            Log.d("FriendsRepo", "sendRequest: HTTP ${response.code()}")
            if (response.isSuccessful) {
                // Both refreshes are awaited before success is returned. They swallow their own
                // errors, so success is still reported even if a refresh fails.
                refreshFriends()
                refreshPendingRequests()
                Result.success(Unit)
            } else {
                // The server's error text becomes the exception message, so callers can show it;
                // the fixed text is used only when the body is absent.
                val errorBody = response.errorBody()?.string() ?: "Failed to send request"
                Log.e("FriendsRepo", "sendRequest failed: ${response.code()} $errorBody")
                Result.failure(Exception(errorBody))
            }
        } catch (e: Exception) {
            Log.e("FriendsRepo", "sendRequest exception", e)
            Result.failure(e)
        }
    }

    suspend fun acceptRequest(friendshipId: Long): Result<Unit> {
        return try {
            val response = authApi.acceptFriendRequest(AcceptDeclineBody(friendshipId))
            if (response.isSuccessful) {
                refreshFriends()
                refreshPendingRequests()
                Result.success(Unit)
            } else Result.failure(Exception("Failed to accept request"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun declineRequest(friendshipId: Long): Result<Unit> {
        return try {
            val response = authApi.declineFriendRequest(AcceptDeclineBody(friendshipId))
            if (response.isSuccessful) {
                // Only pending requests are re-fetched here, while accepting also refreshes
                // friends.
                refreshPendingRequests()
                Result.success(Unit)
            } else Result.failure(Exception("Failed to decline request"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun removeFriend(friendId: String): Result<Unit> {
        return try {
            val response = authApi.removeFriend(friendId)
            if (response.isSuccessful) {
                // Only the friend list is re-fetched, because removal leaves pending requests
                // untouched.
                refreshFriends()
                Result.success(Unit)
            } else Result.failure(Exception("Failed to remove friend"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun searchUsers(query: String) {
        // A one-character query such as "a" clears the results without a network call, while "ab"
        // is sent to the API.
        if (query.length < 2) {
            _searchResults.value = emptyList()
            return
        }
        try {
            val response = authApi.searchUsers(query)
            // A non-successful response leaves the previous results in place, unlike an exception,
            // which clears them.
            if (response.isSuccessful) {
                _searchResults.value = response.body()?.users ?: emptyList()
            }
        } catch (e: Exception) {
            // Silent fail for search
            _searchResults.value = emptyList()
        }
    }

    fun clearSearch() {
        _searchResults.value = emptyList()
    }
}
