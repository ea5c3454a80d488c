/*
 * Starts the three third-party sign-ins. Strava opens in the browser and its code returns through
 * MainActivity's redirect handling, so that button yields nothing here. Google's ID token comes
 * from Credential Manager in a coroutine. Facebook's access token arrives through a LoginManager
 * callback that stays registered only while SocialSignInButtons is composed.
 */
package com.jalberen.app.ui.screens.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.jalberen.app.R
import kotlinx.coroutines.launch

/** Strava's OAuth redirect comes back to MainActivity as jalberen://strava?code=… */
const val STRAVA_REDIRECT_SCHEME = "jalberen"
/**
 * Sent as client_id to Strava's authorize page.
 */
private const val STRAVA_CLIENT_ID = "0"
/**
 * The server client ID requested in the Google ID option.
 */
private const val GOOGLE_WEB_CLIENT_ID = "0.apps.googleusercontent.com"

/** Opens Strava's authorize page in the browser; nothing is fetched here. */
fun stravaAuthorizeIntent(): Intent = Intent(
    Intent.ACTION_VIEW,
    Uri.parse("https://www.strava.com/oauth/mobile/authorize").buildUpon()
        .appendQueryParameter("client_id", STRAVA_CLIENT_ID)
        .appendQueryParameter("redirect_uri", "$STRAVA_REDIRECT_SCHEME://strava")
        .appendQueryParameter("response_type", "code")
        .appendQueryParameter("approval_prompt", "auto")
        .appendQueryParameter("scope", "activity:write,read")
        .build()
)

/** A Google ID token from Credential Manager. */
suspend fun requestGoogleIdToken(context: Context): String {
    val request = GetCredentialRequest.Builder()
        .addCredentialOption(GetGoogleIdOption.Builder().setServerClientId(GOOGLE_WEB_CLIENT_ID).build())
        .build()
    // Suspends while the account picker shows; a cancelled request or no available account throws
    // a GetCredentialException subclass, which SocialSignInButtons turns into a snackbar.
    val response = CredentialManager.create(context).getCredential(context, request)
    // Reads the returned credential's data as a Google ID token and keeps only its idToken string.
    return GoogleIdTokenCredential.createFrom(response.credential.data).idToken
}

/**
 * The Strava, Google and Facebook buttons of the login and register screens. Each hands its
 * provider's code or token on; a failed Google request shows google_signin_failed.
 */
@Composable
internal fun SocialSignInButtons(
    enabled: Boolean,
    onGoogleIdToken: (String) -> Unit,
    onFacebookAccessToken: (String) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    // The Facebook button casts this to ComponentActivity, which holds for screens set by
    // MainActivity's setContent.
    val context = LocalContext.current
    // Resolved during composition, because stringResource cannot be called inside the coroutine.
    val googleFailed = stringResource(R.string.google_signin_failed)
    val scope = rememberCoroutineScope()
    // remember keeps one CallbackManager across recompositions, so the effect below registers just
    // once.
    val callbackManager = remember { CallbackManager.Factory.create() }
    // Registered on the shared LoginManager while composed and unregistered on dispose, so a
    // screen that has left gets no Facebook results.
    DisposableEffect(callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // Only success is handed on; cancel and error show nothing.
            override fun onSuccess(result: LoginResult) = onFacebookAccessToken(result.accessToken.token)
            override fun onCancel() {}
            override fun onError(error: FacebookException) {}
        })
        onDispose { LoginManager.getInstance().unregisterCallback(callbackManager) }
    }
    // Only opens the browser; the code comes back later through MainActivity, not through this
    // composable.
    OutlinedButton(
        onClick = { context.startActivity(stravaAuthorizeIntent()) },
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.login_with_strava)) }
    OutlinedButton(
        onClick = {
            scope.launch {
                // Runs in the composition's scope, so leaving the screen cancels a pending
                // request.
                try {
                    onGoogleIdToken(requestGoogleIdToken(context))
                } catch (e: GetCredentialException) {
                    snackbarHostState.showSnackbar(googleFailed)
                }
            }
        },
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.login_with_google)) }
    // Asks for the email and public_profile permissions; the result arrives through the callback
    // registered above.
    OutlinedButton(
        onClick = {
            LoginManager.getInstance().logIn(context as ComponentActivity, callbackManager, listOf("email", "public_profile"))
        },
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.login_with_facebook)) }
}
