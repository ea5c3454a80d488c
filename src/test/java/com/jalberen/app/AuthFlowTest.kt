package com.jalberen.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start and accounts (J1–J6) through MainActivity, against the server stub. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun type(field: Int, text: String) = compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun splashWithoutTokenLeadsToLogin() {
        waitForText("Nemaš račun? Registruj se")
        compose.onNodeWithText("Prijava putem Strave").assertExists()
    }

    @Test
    fun registerShowsEachValidationMessage() {
        waitForText("Nemaš račun? Registruj se")
        click("Nemaš račun? Registruj se")
        waitForText("Kreiraj račun")
        click("Kreiraj račun")
        waitForText("Username and password are required")
        type(0, "ana"); type(1, "abc"); type(2, "abc")
        click("Kreiraj račun")
        waitForText("Password must be at least 6 characters")
        compose.onAllNodes(hasSetTextAction())[2].performTextClearance()
        type(2, "abcdef")
        click("Kreiraj račun")
        waitForText("Passwords do not match")
    }

    @Test
    fun loginWithWrongPasswordShowsTheServersRefusal() {
        waitForText("Nemaš račun? Registruj se")
        type(0, "nobody_here"); type(1, "wrong12")
        compose.onAllNodes(hasText("Prijava"))[1].performClick()
        waitForText("Invalid username or password")
    }
}
