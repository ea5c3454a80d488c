// Stand-in for the Facebook Login SDK's LoginManager and LoginResult; see com/facebook/FacebookSdk.kt.
package com.facebook.login

import androidx.activity.result.ActivityResultRegistryOwner
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.testAccessToken

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    private val callbacks = mutableMapOf<CallbackManager, FacebookCallback<LoginResult>>()

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbacks[callbackManager] = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callbacks.remove(callbackManager)
    }

    /**
     * Succeeds at once with the test token, ignoring permissions; the real LoginManager opens
     * Facebook's login screen first.
     */
    @Suppress("UNUSED_PARAMETER")
    fun logIn(owner: ActivityResultRegistryOwner, callbackManager: CallbackManager, permissions: Collection<String>) {
        callbacks[callbackManager]?.onSuccess(LoginResult(AccessToken(testAccessToken())))
    }

    companion object {
        private val instance = LoginManager()
        fun getInstance(): LoginManager = instance
    }
}
