/*
 * Draws the account creation screen from the pieces the login screen defines: AuthForm,
 * PasswordField and SocialSignInButtons. Field text, loading state and events all come from
 * RegisterViewModel. Edits and taps go to it, registerSuccess leads on through onRegisterSuccess,
 * and each errorMessage is shown as a snackbar in turn.
 */
package com.jalberen.app.ui.screens.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalberen.app.R

/**
 * viewModel defaults to the Hilt view model of the current navigation entry.
 */
@Composable
fun RegisterScreen(
    onNavigateToLogin: () -> Unit,
    onRegisterSuccess: () -> Unit,
    viewModel: RegisterViewModel = hiltViewModel(),
) {
    val username by viewModel.username.collectAsState()
    val password by viewModel.password.collectAsState()
    // This screen never compares the confirmation with the password; both are only passed to the
    // view model.
    val confirmPassword by viewModel.confirmPassword.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Both collectors start once and stop when the screen leaves composition; snackbars queue
    // because showSnackbar suspends.
    LaunchedEffect(Unit) { viewModel.registerSuccess.collect { onRegisterSuccess() } }
    LaunchedEffect(Unit) { viewModel.errorMessage.collect { snackbarHostState.showSnackbar(it) } }

    AuthForm(snackbarHostState, isLoading) {
        Text(stringResource(R.string.register), style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = username,
            onValueChange = viewModel::onUsernameChange,
            label = { Text(stringResource(R.string.username)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        PasswordField(password, viewModel::onPasswordChange, stringResource(R.string.password))
        // A separate PasswordField, so its visibility toggle is independent of the first one.
        PasswordField(confirmPassword, viewModel::onConfirmPasswordChange, stringResource(R.string.confirm_password))
        // Disabled during a request; the same isLoading also shows AuthForm's spinner.
        Button(onClick = viewModel::register, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.create_account))
        }
        // Provider sign-ins here go to RegisterViewModel's handlers, not to the login screen's.
        SocialSignInButtons(
            enabled = !isLoading,
            onGoogleIdToken = viewModel::handleGoogleAuth,
            onFacebookAccessToken = viewModel::handleFacebookAuth,
            snackbarHostState = snackbarHostState,
        )
        // Only calls back; the destination decides how login is reached.
        TextButton(onClick = onNavigateToLogin) { Text(stringResource(R.string.have_account)) }
    }
}
