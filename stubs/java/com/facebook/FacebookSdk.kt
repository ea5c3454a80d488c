// Stand-in for the Facebook Login SDK (com.facebook): a sign-in service that can't run here. It
// signs in a test account at once, with no network and no UI: LoginManager.logIn hands the
// callbacks registered for that CallbackManager a LoginResult whose access token names the test
// account (testAccessToken), which the app's own code then exchanges with its server. Only the members the app calls.
package com.facebook

/** The Facebook account that signs in (id and email); a test may choose another. */
var testAccount = "facebook-test-account" to "facebook.user@example.com"

/**
 * The token given to a sign-in: it names the test account (an unsigned JWT with its id, email and
 * name), as the real server would learn them from Facebook with an opaque token.
 */
internal fun testAccessToken(): String = listOf(
    """{"alg":"none"}""",
    """{"sub":"${testAccount.first}","email":"${testAccount.second}","name":"FacebookUser"}""",
).joinToString(".", postfix = ".stand-in") {
    android.util.Base64.encodeToString(it.toByteArray(), android.util.Base64.URL_SAFE or android.util.Base64.NO_PADDING or android.util.Base64.NO_WRAP)
}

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
