/*
 * Hosts the navigation graph and turns Strava OAuth redirects into either a sign-in or an account
 * link. onCreate and onNewIntent copy a redirect's code into stravaCode. AppNavHost watches that
 * state and waits until navigation has left the splash route. It then clears the code and either
 * opens login with the code in the route or, when a token is stored, passes it to settings through
 * stravaLinkCode, which settings resets when it leaves.
 */
package com.jalberen.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.jalberen.app.data.local.TokenManager
import com.jalberen.app.ui.navigation.LoginDestination
import com.jalberen.app.ui.navigation.LoginNavOptions
import com.jalberen.app.ui.navigation.MapDestination
import com.jalberen.app.ui.navigation.RegisterDestination
import com.jalberen.app.ui.navigation.Routes
import com.jalberen.app.ui.navigation.SettingsDestination
import com.jalberen.app.ui.navigation.SplashDestination
import com.jalberen.app.ui.screens.auth.STRAVA_REDIRECT_SCHEME
import com.jalberen.app.ui.theme.JalbeRenTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Read only in AppNavHost, to choose between signing in with a redirect code and linking with
     * it.
     */
    @Inject lateinit var tokenManager: TokenManager

    /** The code of a Strava OAuth redirect not yet handed on. */
    private val stravaCode = mutableStateOf<String?>(null)

    /** The redirect code handed to settings, which links Strava with it; cleared when settings leaves. */
    private val stravaLinkCode = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A cold start from the redirect carries the code in the launching intent; any other
        // launch sets null.
        stravaCode.value = stravaCodeOf(intent)
        setContent {
            // The state holders themselves are passed down, so later writes from onNewIntent reach
            // AppNavHost.
            JalbeRenTheme { AppNavHost(stravaCode, stravaLinkCode, tokenManager) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without a code leaves in place a code that has not yet been handed on.
        stravaCodeOf(intent)?.let { stravaCode.value = it }
    }

    private fun stravaCodeOf(intent: Intent?): String? =
        intent?.data?.takeIf { it.scheme == STRAVA_REDIRECT_SCHEME }?.getQueryParameter("code")
}

@Composable
private fun AppNavHost(stravaCode: MutableState<String?>, stravaLinkCode: MutableState<String>, tokenManager: TokenManager) {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Routes.SPLASH) {
        composable(Routes.SPLASH, content = SplashDestination(navController))
        // The argument is nullable, so login can be opened without a code and then reads null.
        composable(
            Routes.LOGIN,
            arguments = listOf(navArgument("stravaCode") { type = NavType.StringType; nullable = true }),
            content = LoginDestination(navController),
        )
        composable(Routes.REGISTER, content = RegisterDestination(navController))
        composable(Routes.MAP, content = MapDestination(navController))
        composable(Routes.SETTINGS) { entry ->
            SettingsDestination(stravaLinkCode.value, navController)(this, entry)
            // A redirect code links once, so reopened settings do not link with it again.
            DisposableEffect(Unit) { onDispose { stravaLinkCode.value = "" } }
        }
    }
    // A Strava redirect signs in through the login route, once the splash has made its choice;
    // signed in, it links Strava in settings.
    LaunchedEffect(stravaCode.value) {
        // Keyed on the code, so a new code restarts this effect; a null code ends it at once.
        val code = stravaCode.value ?: return@LaunchedEffect
        // Suspends until the route is known and is not splash, so the splash screen's own choice
        // of login or map happens first.
        snapshotFlow { navController.currentBackStackEntry?.destination?.route }
            .first { it != null && it != Routes.SPLASH }
        // Cleared before the hand-off so the same code is not handed on twice.
        stravaCode.value = null
        if (tokenManager.getToken() == null) {
            navController.navigate("${Routes.LOGIN_BASE}?stravaCode=$code", LoginNavOptions)
        } else {
            stravaLinkCode.value = code
            // When settings already shows, it is not pushed again; it reads stravaLinkCode.value
            // while composing, so it sees the new code.
            if (navController.currentBackStackEntry?.destination?.route != Routes.SETTINGS) navController.navigate(Routes.SETTINGS)
        }
    }
}
