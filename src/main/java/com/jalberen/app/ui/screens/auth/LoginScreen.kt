/*
 * Draws the username and password sign-in screen and the form pieces that registration reuses.
 * LoginScreen reads the view model's state flows, sends field edits and button presses back to it,
 * and collects its loginSuccess and errorMessage streams to navigate or show a snackbar. A
 * stravaCode from the route goes to the view model to be exchanged. PasswordField adds a show and
 * hide toggle that each field keeps for itself.
 */
package com.jalberen.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalberen.app.R

/**
 * viewModel defaults to the Hilt view model of the current navigation entry, so it lives as long
 * as that entry.
 */
@Composable
fun LoginScreen(
    onNavigateToRegister: () -> Unit,
    onLoginSuccess: () -> Unit,
    stravaCode: String?,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // collectAsState recomposes on each new value, so the fields always show the view model's
    // text, not local state.
    val username by viewModel.username.collectAsState()
    val password by viewModel.password.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, both collectors start once and run while the screen is composed; leaving
    // composition cancels them.
    LaunchedEffect(Unit) { viewModel.loginSuccess.collect { onLoginSuccess() } }
    // showSnackbar suspends until the snackbar is dismissed, so several errors show one after
    // another.
    LaunchedEffect(Unit) { viewModel.errorMessage.collect { snackbarHostState.showSnackbar(it) } }
    // A Strava redirect's code is exchanged once per code.
    LaunchedEffect(stravaCode) { stravaCode?.let { viewModel.handleStravaAuth(it) } }

    // Everything in this lambda is placed in AuthForm's column, above the spinner.
    AuthForm(snackbarHostState, isLoading) {
        Text(stringResource(R.string.login), style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = username,
            onValueChange = viewModel::onUsernameChange,
            label = { Text(stringResource(R.string.username)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The label is resolved here, so PasswordField takes plain text and knows no resource ids.
        PasswordField(password, viewModel::onPasswordChange, stringResource(R.string.password))
        // Disabled while loading, so another tap cannot start a second login before the first
        // ends.
        Button(onClick = viewModel::login, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.login))
        }
        // The same provider buttons as on the register screen; a failed Google request shows in
        // this screen's snackbar.
        SocialSignInButtons(
            enabled = !isLoading,
            onGoogleIdToken = viewModel::handleGoogleAuth,
            onFacebookAccessToken = viewModel::handleFacebookAuth,
            snackbarHostState = snackbarHostState,
        )
        // Register is pushed on top of login, so back returns here.
        TextButton(onClick = onNavigateToRegister) { Text(stringResource(R.string.no_account)) }
    }
}

/** The column both sign-in screens share: a snackbar for errors and a spinner while loading. */
@Composable
internal fun AuthForm(
    snackbarHostState: SnackbarHostState,
    isLoading: Boolean,
    content: @Composable () -> Unit,
) {
    // The Scaffold's insets apply outside the scroll and the 24 dp margin inside it, so the margin
    // scrolls with the content.
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        ) {
            content()
            // The spinner appears below the form only while isLoading is true.
            if (isLoading) CircularProgressIndicator()
        }
    }
}

/**
 * The caller owns the text; only the visibility toggle is local.
 */
@Composable
internal fun PasswordField(value: String, onValueChange: (String) -> Unit, label: String) {
    // rememberSaveable keeps the toggle across rotation; each field has its own, so the two
    // register fields toggle independently.
    var visible by rememberSaveable { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                // The icon shows what a tap will do: VisibilityOff while the text shows,
                // Visibility while it is masked, with a matching spoken description.
                Icon(
                    if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    contentDescription = stringResource(if (visible) R.string.hide_password else R.string.show_password),
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
    )
}
