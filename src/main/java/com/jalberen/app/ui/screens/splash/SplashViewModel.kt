package com.jalberen.app.ui.screens.splash

import androidx.lifecycle.ViewModel
import com.jalberen.app.data.local.TokenManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val tokenManager: TokenManager
) : ViewModel() {

    /** True when a token is stored, so the user is still signed in. */
    suspend fun checkAuth(): Boolean = tokenManager.getToken() != null
}
