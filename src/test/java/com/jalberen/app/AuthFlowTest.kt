/*
 * Drives sign-in and registration through the launched activity. Each test starts either from the
 * login screen or from a stored token, and it passes once the map screen's text appears. Form
 * fields are picked by their index among the nodes that accept text input, and the validation
 * messages are checked in the order the form reports them.
 */
package com.jalberen.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start and accounts through MainActivity, against the server stub. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest : AppFlowBase() {
    /**
     * Text of the login screen, used both to wait for it and as the link that leads to
     * registration.
     */
    private val onLogin = "Nemaš račun? Registruj se"
    /**
     * Text the tests wait for as the sign that the map screen is open.
     */
    private val onMap = "Sedmična tabela"

    /**
     * Indices follow the fields' order on screen: 0 is the username, 1 the password and, when
     * registering, 2 the repeated password.
     */
    private fun type(field: Int, text: String) = compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)

    /**
     * More than one node carries this text, and the button is the second one found.
     */
    private fun clickLoginButton() = compose.onAllNodes(hasText("Prijava"))[1].performClick()

    @Test
    fun splashOpensTheMapWithAStoredToken() {
        // The test expects register to leave a token behind, so launch reaches the map without
        // showing the login form.
        TestAccount("ana").register()
        launch()
        waitForText(onMap)
    }

    @Test
    fun registerValidatesThenReachesTheMap() {
        launch()
        waitForText(onLogin)
        click(onLogin)
        waitForText("Kreiraj račun")
        click("Kreiraj račun")
        waitForText("Username and password are required")
        // A random six-character suffix keeps the username unique on the shared server, and "abc"
        // is three characters long so that the length check fails.
        type(0, "ana" + UUID.randomUUID().toString().take(6)); type(1, "abc"); type(2, "abc")
        click("Kreiraj račun")
        waitForText("Password must be at least 6 characters")
        // performTextInput appends to what a field already holds, so both passwords are cleared
        // before new ones are typed.
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[2].performTextClearance()
        type(1, "secret1"); type(2, "secret2")
        click("Kreiraj račun")
        waitForText("Passwords do not match")
        compose.onAllNodes(hasSetTextAction())[2].performTextClearance()
        type(2, "secret1")
        click("Kreiraj račun")
        waitForText(onMap)
    }

    @Test
    fun loginRefusesBlankAndWrongPasswordsThenSignsIn() {
        val ana = TestAccount("ana").register()
        // The account exists but the stored token is removed, so the app opens on the login
        // screen.
        runBlocking { ana.tokenManager.clear() }
        launch()
        waitForText(onLogin)
        clickLoginButton()
        waitForText("Username and password are required")
        type(0, ana.username); type(1, "wrong12")
        clickLoginButton()
        waitForText("Invalid username or password")
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        type(1, "secret1")
        clickLoginButton()
        waitForText(onMap)
    }

    @Test
    fun stravaRedirectCodeSignsIn() {
        // A VIEW intent whose query carries a code opens the activity directly, as a browser
        // redirect to this scheme would.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("jalberen://strava?code=athlete-" + UUID.randomUUID())).setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
        waitForText(onMap)
    }

    @Test
    fun googleSignInReachesTheMap() {
        launch()
        waitForText(onLogin)
        click("Prijava putem Googlea")
        waitForText(onMap)
    }

    @Test
    fun facebookSignInReachesTheMap() {
        launch()
        waitForText(onLogin)
        click("Prijava putem Facebooka")
        waitForText(onMap)
    }
}
