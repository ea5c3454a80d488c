// Stand-in for the Facebook Login SDK (com.facebook): a sign-in service that can't run here. It
// signs in a test account at once, with no network and no UI: LoginManager.logIn hands the
// callbacks registered for that CallbackManager a LoginResult whose access token names the test
// account, which the app's own code then exchanges with its server. Only the members the app calls.
package com.facebook

/** The token given to every sign-in; the server stand-in maps it to one Facebook account. */
const val TEST_ACCESS_TOKEN = "facebook-test-account"

open class FacebookException(message: String? = null) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

interface CallbackManager {
    object Factory {
        fun create(): CallbackManager = object : CallbackManager {}
    }
}

class AccessToken(val token: String)
