/*
 * Backs the settings screen. On creation it fetches the profile, recent activities, streak and
 * achievements, then keeps the streak and achievements current from socket pushes. Each action
 * launches a coroutine in viewModelScope that calls a repository or API and writes the result into
 * a private mutable flow, exposed read-only as a StateFlow for lasting state or a SharedFlow for
 * one-off messages. Linking an account can take two steps: when the server asks for confirmation,
 * the credential is stored in linkConfirmation, and confirmLink resends it with
 * confirmDifferentEmail set.
 */
package com.jalberen.app.ui.screens.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberen.app.data.model.Achievement
import com.jalberen.app.data.model.LinkProviderRequest
import com.jalberen.app.data.model.LinkProviderResponse
import com.jalberen.app.data.model.RecentActivity
import com.jalberen.app.data.model.User
import com.jalberen.app.data.model.UserStreak
import com.jalberen.app.data.remote.api.AchievementApi
import com.jalberen.app.data.remote.api.StreakApi
import com.jalberen.app.data.remote.socket.SocketManager
import com.jalberen.app.data.repository.AuthRepository
import com.jalberen.app.data.repository.StravaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val stravaRepository: StravaRepository,
    private val streakApi: StreakApi,
    private val achievementApi: AchievementApi,
    private val socketManager: SocketManager,
) : ViewModel() {

    private val _streak = MutableStateFlow<UserStreak?>(null)
    val streak: StateFlow<UserStreak?> = _streak.asStateFlow()

    private val _achievements = MutableStateFlow<List<Achievement>>(emptyList())
    val achievements: StateFlow<List<Achievement>> = _achievements.asStateFlow()

    /**
     * A SharedFlow with no replay or buffer: emit suspends until every current collector receives
     * the value, and a value emitted while nothing collects is lost, so the UI must be collecting
     * before messages arrive.
     */
    private val _newlyEarnedToast = MutableSharedFlow<String>()
    val newlyEarnedToast: SharedFlow<String> = _newlyEarnedToast.asSharedFlow()

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()

    private val _recentActivities = MutableStateFlow<List<RecentActivity>>(emptyList())
    val recentActivities: StateFlow<List<RecentActivity>> = _recentActivities.asStateFlow()

    private val _activitiesLoading = MutableStateFlow(false)
    val activitiesLoading: StateFlow<Boolean> = _activitiesLoading.asStateFlow()

    /**
     * Holds the id of the session being uploaded, or null. Only one id is tracked, so starting a
     * second sync overwrites it and whichever upload finishes first clears it.
     */
    private val _syncingSessionId = MutableStateFlow<String?>(null)
    val syncingSessionId: StateFlow<String?> = _syncingSessionId.asStateFlow()

    /**
     * Shared by loadProfile, uploadAvatar and updateUsername, so when these overlap, the first to
     * finish sets it back to false while the others are still running.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Holds the lowercase provider name ("google", "facebook" or "strava") while a link request is
     * in flight, so the UI can show progress for that provider.
     */
    private val _linkingProvider = MutableStateFlow<String?>(null)
    val linkingProvider: StateFlow<String?> = _linkingProvider.asStateFlow()

    /**
     * Non-null only while the server is waiting for the user to approve linking a provider whose
     * email differs from the account's. It also keeps the credential needed to resend the request.
     */
    private val _linkConfirmation = MutableStateFlow<LinkConfirmation?>(null)
    val linkConfirmation: StateFlow<LinkConfirmation?> = _linkConfirmation.asStateFlow()

    private val _errorMessage = MutableSharedFlow<String>()
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()

    private val _successMessage = MutableSharedFlow<String>()
    val successMessage: SharedFlow<String> = _successMessage.asSharedFlow()

    private val _isEditingUsername = MutableStateFlow(false)
    val isEditingUsername: StateFlow<Boolean> = _isEditingUsername.asStateFlow()

    /**
     * Each loader launches its own coroutine, so the four requests run concurrently and may finish
     * in any order.
     */
    init {
        loadProfile()
        loadRecentActivities()
        loadStreak()
        loadAchievements()
        observeSocketEvents()
    }

    private fun observeSocketEvents() {
        // Update the streak from socket pushes
        viewModelScope.launch {
            // Fields missing from the pushed JSON become 0 for the counters and null for
            // lastActiveDate, so the pushed value fully replaces the previous streak.
            socketManager.streakUpdated.collect { json ->
                _streak.value = UserStreak(
                    currentStreak = json.optInt("currentStreak", 0),
                    longestStreak = json.optInt("longestStreak", 0),
                    lastActiveDate = json.optString("lastActiveDate", null),
                )
            }
        }
        viewModelScope.launch {
            // earned is matched against achievement ids. join() makes the filter below read the
            // refreshed list. Without it, the filter would see the old list, where new unlocks may
            // be absent. If the reload fails, the old list is used, and ids missing from it
            // produce no title.
            socketManager.achievementsEarned.collect { earned ->
                // Re-fetch the full achievement list so UI reflects unlocks, and wait for it
                loadAchievements().join()
                // Show a brief toast listing the newly earned titles
                val titles = _achievements.value
                    .filter { it.id in earned }
                    .joinToString(", ") { "${it.icon} ${it.title}" }
                // For example, earned = ["a"] with achievement a having icon "🏅" and title "Run"
                // gives the titles string "🏅 Run". When nothing matches, no toast is emitted.
                if (titles.isNotEmpty()) _newlyEarnedToast.emit("Otklju\u010dao si: $titles")
            }
        }
    }

    fun loadStreak() {
        viewModelScope.launch {
            try {
                val resp = streakApi.getMyStreak()
                // A non-success response leaves the current streak unchanged. A success with an
                // empty body sets it to null.
                if (resp.isSuccessful) _streak.value = resp.body()
            } catch (_: Exception) { /* silent */ }
        }
    }

    /**
     * Written as an expression body so it returns the launched Job, which lets the achievement
     * socket handler join it. The other loaders return Unit.
     */
    fun loadAchievements() =
        viewModelScope.launch {
            try {
                val resp = achievementApi.getMyAchievements()
                if (resp.isSuccessful) _achievements.value = resp.body()?.achievements ?: emptyList()
            } catch (_: Exception) { /* silent */ }
        }

    fun loadRecentActivities() {
        viewModelScope.launch {
            _activitiesLoading.value = true
            stravaRepository.getRecentActivities()
                .onSuccess { _recentActivities.value = it }
                .onFailure { _recentActivities.value = emptyList() }
            _activitiesLoading.value = false
        }
    }

    fun syncActivity(sessionId: String) {
        viewModelScope.launch {
            _syncingSessionId.value = sessionId
            stravaRepository.uploadActivity(sessionId)
                .onSuccess {
                    _syncingSessionId.value = null
                    // Reloads the list so the uploaded session's synced state comes from the
                    // server.
                    loadRecentActivities() // Refresh list
                }
                .onFailure { e ->
                    _syncingSessionId.value = null
                    _errorMessage.emit(e.message ?: "Sync failed")
                }
        }
    }

    fun loadProfile() {
        viewModelScope.launch {
            _isLoading.value = true
            authRepository.getMe()
                .onSuccess { _user.value = it }
                .onFailure { _errorMessage.emit("Failed to load profile") }
            _isLoading.value = false
        }
    }

    fun linkGoogle(idToken: String) {
        viewModelScope.launch {
            _linkingProvider.value = "google"
            val result = authRepository.linkProvider(LinkProviderRequest(provider = "google", idToken = idToken))
            // The credential is passed along so that it can be stored if the server asks for
            // confirmation.
            handleLinkResult(result, "google", idToken = idToken)
            _linkingProvider.value = null
        }
    }

    fun linkFacebook(accessToken: String) {
        viewModelScope.launch {
            _linkingProvider.value = "facebook"
            val result = authRepository.linkProvider(LinkProviderRequest(provider = "facebook", accessToken = accessToken))
            handleLinkResult(result, "facebook", accessToken = accessToken)
            _linkingProvider.value = null
        }
    }

    fun linkStrava(code: String) {
        viewModelScope.launch {
            _linkingProvider.value = "strava"
            val result = authRepository.linkProvider(LinkProviderRequest(provider = "strava", code = code))
            handleLinkResult(result, "strava", code = code)
            _linkingProvider.value = null
        }
    }

    fun confirmLink() {
        // Does nothing when no confirmation is pending, for example after dismissConfirmation.
        val pending = _linkConfirmation.value ?: return
        viewModelScope.launch {
            _linkingProvider.value = pending.provider
            val result = authRepository.linkProvider(
                LinkProviderRequest(
                    provider = pending.provider,
                    idToken = pending.idToken,
                    accessToken = pending.accessToken,
                    code = pending.code,
                    confirmDifferentEmail = true,
                )
            )
            // The stored credential was resent above with confirmDifferentEmail = true, so the user
            // does not need to sign in to the provider again.
            result.onSuccess { resp ->
                resp.user?.let { _user.value = it }
                // replaceFirstChar capitalises the provider, so "strava" gives "Strava
                // connected!".
                _successMessage.emit("${pending.provider.replaceFirstChar { it.uppercase() }} connected!")
            }.onFailure { e ->
                _errorMessage.emit(e.message ?: "Link failed")
            }
            // Cleared after either outcome, so the confirmation closes even when the retry fails.
            _linkConfirmation.value = null
            _linkingProvider.value = null
        }
    }

    fun dismissConfirmation() {
        _linkConfirmation.value = null
    }

    fun uploadAvatar(context: Context, uri: Uri) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // The user is updated only after two steps succeed: the upload returns an image
                // URL, then updateProfile saves it as the avatar. A failure at either step reports
                // its message.
                authRepository.uploadAvatar(context, uri)
                    .onSuccess { imageUrl ->
                        authRepository.updateProfile(avatar = imageUrl)
                            .onSuccess { _user.value = it }
                            .onFailure { _errorMessage.emit("Upload failed: ${it.message}") }
                    }
                    .onFailure { _errorMessage.emit("Upload failed: ${it.message}") }
            } catch (e: Exception) {
                _errorMessage.emit("Upload failed: ${e.message}")
            }
            _isLoading.value = false
        }
    }

    fun updateUsername(newUsername: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                authRepository.updateProfile(username = newUsername)
                    .onSuccess { 
                        _user.value = it
                        // Editing mode ends only on success, so after a failure the field stays
                        // open for another attempt.
                        _isEditingUsername.value = false
                    }
                    .onFailure { _errorMessage.emit(it.message ?: "Update failed") }
            } catch (e: Exception) {
                _errorMessage.emit("Update failed: ${e.message}")
            }
            _isLoading.value = false
        }
    }

    fun startEditingUsername() {
        _isEditingUsername.value = true
    }

    fun cancelEditingUsername() {
        _isEditingUsername.value = false
    }

    fun logout(onLoggedOut: () -> Unit) {
        viewModelScope.launch {
            authRepository.logout()
            // Runs once logout() returns. The launch uses viewModelScope, so the callback is
            // skipped if the ViewModel is cleared first.
            onLoggedOut()
        }
    }

    /**
     * Shared by the three link functions. If the server requires confirmation, this stores the
     * credential and a missing email becomes an empty string. Otherwise it updates the user when
     * the response includes one and shows a success message.
     */
    private suspend fun handleLinkResult(
        result: Result<LinkProviderResponse>,
        provider: String,
        idToken: String? = null,
        accessToken: String? = null,
        code: String? = null,
    ) {
        result.onSuccess { resp ->
            if (resp.requiresConfirmation) {
                _linkConfirmation.value = LinkConfirmation(
                    provider = provider,
                    currentEmail = resp.currentEmail ?: "",
                    providerEmail = resp.providerEmail ?: "",
                    idToken = idToken,
                    accessToken = accessToken,
                    code = code,
                )
            } else {
                resp.user?.let { _user.value = it }
                _successMessage.emit("${provider.replaceFirstChar { it.uppercase() }} connected!")
            }
        }.onFailure { e ->
            _errorMessage.emit(e.message ?: "Link failed")
        }
    }
}
