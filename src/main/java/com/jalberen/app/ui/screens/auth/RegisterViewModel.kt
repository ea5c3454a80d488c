/*
 * Holds the state of a registration screen and signs the user up through the shared auth
 * repository. Input handlers write the typed values into state flows. register() reads them,
 * checks them locally and then calls the repository in a coroutine. The password, Strava, Google
 * and Facebook paths all set the shared loading flag around their repository call. Each path folds
 * the returned Result into the same two event streams: an error message or a success signal.
 */
package com.jalberen.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberen.app.data.repository.AuthRepository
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
class RegisterViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    private val _confirmPassword = MutableStateFlow("")
    val confirmPassword: StateFlow<String> = _confirmPassword.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * No replay or buffer is set, so a message emitted while nothing collects is dropped, and emit
     * otherwise suspends until collectors take it.
     */
    private val _errorMessage = MutableSharedFlow<String>()
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()

    /**
     * All four sign-in paths emit here, so one collector can react to success from any of them.
     */
    private val _registerSuccess = MutableSharedFlow<Unit>()
    val registerSuccess: SharedFlow<Unit> = _registerSuccess.asSharedFlow()

    fun onUsernameChange(value: String) {
        _username.value = value
    }

    fun onPasswordChange(value: String) {
        _password.value = value
    }

    fun onConfirmPasswordChange(value: String) {
        _confirmPassword.value = value
    }

    /* ---------------------- Register ---------------------- */

    fun register() {
        // Only the username is trimmed; the passwords are compared and measured exactly as typed,
        // so leading spaces count toward the length.
        val user = _username.value.trim()
        val pass = _password.value
        val confirm = _confirmPassword.value

        // Validate input locally before calling the repository
        if (user.isBlank() || pass.isBlank()) {
            // emit is a suspending call, so the error goes out from a coroutine while register()
            // itself returns at once.
            viewModelScope.launch {
                _errorMessage.emit("Username and password are required")
            }
            return
        }
        if (pass != confirm) {
            viewModelScope.launch {
                _errorMessage.emit("Passwords do not match")
            }
            return
        }
        // A five-character password such as "12345" fails here, and "123456" passes.
        if (pass.length < 6) {
            viewModelScope.launch {
                _errorMessage.emit("Password must be at least 6 characters")
            }
            return
        }

        viewModelScope.launch {
            // The flag stays true while the repository call suspends.
            _isLoading.value = true

            val result = authRepository.register(user, pass)
            // The flag is cleared before the result is handled, so both success and failure leave
            // the screen out of the loading state.
            _isLoading.value = false
            result.fold(
                onSuccess = { _ ->
                    _registerSuccess.emit(Unit)
                },
                onFailure = { error ->
                    _errorMessage.emit(error.message ?: "Registration failed")
                }
            )
        }
    }

    /* ---------------------- Strava ---------------------- */

    fun handleStravaAuth(code: String) {
        viewModelScope.launch {
            _isLoading.value = true

            // The code is passed on unchanged; the social paths skip the local checks that
            // register() applies.
            val result = authRepository.stravaAuth(code)
            _isLoading.value = false
            result.fold(
                onSuccess = { _ ->
                    _registerSuccess.emit(Unit)
                },
                onFailure = { error ->
                    _errorMessage.emit(error.message ?: "Strava login failed")
                }
            )
        }
    }

    /* ---------------------- Google ---------------------- */

    fun handleGoogleAuth(idToken: String) {
        viewModelScope.launch {
            _isLoading.value = true

            val result = authRepository.googleAuth(idToken)
            _isLoading.value = false
            result.fold(
                onSuccess = { _ ->
                    _registerSuccess.emit(Unit)
                },
                onFailure = { error ->
                    _errorMessage.emit(error.message ?: "Google login failed")
                }
            )
        }
    }

    /* ---------------------- Facebook ---------------------- */

    fun handleFacebookAuth(accessToken: String) {
        viewModelScope.launch {
            _isLoading.value = true

            val result = authRepository.facebookAuth(accessToken)
            _isLoading.value = false
            result.fold(
                onSuccess = { _ ->
                    _registerSuccess.emit(Unit)
                },
                onFailure = { error ->
                    _errorMessage.emit(error.message ?: "Facebook login failed")
                }
            )
        }
    }
}
