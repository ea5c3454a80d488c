/*
 * Keeps the login form state and runs password, Strava, Google and Facebook sign-in through
 * AuthRepository. Each sign-in entry point checks connectivity through NetworkMonitor first. It
 * then launches a coroutine in viewModelScope that sets isLoading around the repository call and
 * folds the returned Result into a loginSuccess event or an errorMessage event. Username and
 * password are StateFlows that the change handlers write and login() reads. The two event flows
 * are SharedFlows with no replay, so a collector only receives events emitted while it is
 * subscribed.
 */
package com.jalberen.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberen.app.data.local.NetworkMonitor
import com.jalberen.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val networkMonitor: NetworkMonitor
) : ViewModel() {

    private val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableSharedFlow<String>()
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()

    private val _loginSuccess = MutableSharedFlow<Unit>()
    val loginSuccess: SharedFlow<Unit> = _loginSuccess.asSharedFlow()

    fun onUsernameChange(value: String) { _username.value = value }
    fun onPasswordChange(value: String) { _password.value = value }

    /**
     * Reads the current connectivity value once. When offline, it emits the error from a launched
     * coroutine because emit suspends, and returns false so the caller stops before starting a
     * request.
     */
    private fun checkOnline(): Boolean {
        if (!networkMonitor.isOnline.value) {
            viewModelScope.launch { _errorMessage.emit("No internet connection") }
            return false
        }
        return true
    }

    fun login() {
        // Only the username is trimmed. The password is sent exactly as typed, so "  a " passes
        // the blank check and keeps its spaces.
        val user = _username.value.trim()
        val pass = _password.value
        // This check runs before the connectivity check, so an empty form reports the
        // required-fields message even when offline.
        if (user.isBlank() || pass.isBlank()) {
            viewModelScope.launch { _errorMessage.emit("Username and password are required") }
            return
        }
        if (!checkOnline()) return
        viewModelScope.launch {
            _isLoading.value = true
            val result = authRepository.login(user, pass)
            // Loading is cleared before the result is reported, so the UI leaves its progress
            // state before it reacts to success or error.
            _isLoading.value = false
            result.fold(
                onSuccess = { _loginSuccess.emit(Unit) },
                onFailure = { _errorMessage.emit(it.message ?: "Login failed") }
            )
        }
    }

    /**
     * Unlike login(), there is no blank check here, so any code string goes straight to the
     * repository once the device is online.
     */
    fun handleStravaAuth(code: String) {
        if (!checkOnline()) return
        viewModelScope.launch {
            _isLoading.value = true
            val result = authRepository.stravaAuth(code)
            _isLoading.value = false
            result.fold(
                onSuccess = { _loginSuccess.emit(Unit) },
                onFailure = { _errorMessage.emit(it.message ?: "Strava login failed") }
            )
        }
    }

    /**
     * Follows the same flow as handleStravaAuth, passing the ID token and using its own fallback
     * message.
     */
    fun handleGoogleAuth(idToken: String) {
        if (!checkOnline()) return
        viewModelScope.launch {
            _isLoading.value = true
            val result = authRepository.googleAuth(idToken)
            _isLoading.value = false
            result.fold(
                onSuccess = { _loginSuccess.emit(Unit) },
                onFailure = { _errorMessage.emit(it.message ?: "Google login failed") }
            )
        }
    }

    /**
     * Follows the same flow with the access token; a failure with no message reports "Facebook
     * login failed".
     */
    fun handleFacebookAuth(accessToken: String) {
        if (!checkOnline()) return
        viewModelScope.launch {
            _isLoading.value = true
            val result = authRepository.facebookAuth(accessToken)
            _isLoading.value = false
            result.fold(
                onSuccess = { _loginSuccess.emit(Unit) },
                onFailure = { _errorMessage.emit(it.message ?: "Facebook login failed") }
            )
        }
    }
}
