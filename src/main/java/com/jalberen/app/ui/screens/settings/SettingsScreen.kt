/*
 * Settings screen for the signed-in user: profile with username editing and avatar upload, streak
 * and achievements, linking of Google, Facebook and Strava accounts, recent activities with
 * per-activity sync, and logout. Its state comes from SettingsViewModel flows collected as Compose
 * state, and one-shot error, success and achievement messages are collected into a shared snackbar
 * host. Each provider links a different way: Google gets an ID token in a coroutine, Facebook runs
 * through LoginManager with a callback registered for the screen's lifetime, and Strava opens an
 * authorize intent and links when a non-empty stravaLinkCode arrives. While linkConfirmation is
 * set, a confirmation dialog is drawn over the screen.
 */
package com.jalberen.app.ui.screens.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.jalberen.app.R
import com.jalberen.app.ui.screens.auth.requestGoogleIdToken
import com.jalberen.app.ui.screens.auth.stravaAuthorizeIntent
import com.jalberen.app.ui.screens.map.ActivityRow
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    onNavigateToLogin: () -> Unit,
    stravaLinkCode: String,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // The context serves the avatar upload, the Google token request, the Facebook login and the
    // Strava intent.
    val context = LocalContext.current
    // The scope is tied to this composition, so leaving the screen cancels a pending Google token
    // request.
    val scope = rememberCoroutineScope()
    val user by viewModel.user.collectAsState()
    val streak by viewModel.streak.collectAsState()
    val achievements by viewModel.achievements.collectAsState()
    val activities by viewModel.recentActivities.collectAsState()
    val activitiesLoading by viewModel.activitiesLoading.collectAsState()
    val syncingSessionId by viewModel.syncingSessionId.collectAsState()
    val linkingProvider by viewModel.linkingProvider.collectAsState()
    val linkConfirmation by viewModel.linkConfirmation.collectAsState()
    val isEditingUsername by viewModel.isEditingUsername.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Resolved during composition because stringResource can't be called from the coroutine's
    // failure handler.
    val googleFailed = stringResource(R.string.google_signin_failed)
    // Remembered so the same manager is passed to registerCallback and to logIn. It is also the
    // DisposableEffect key.
    val callbackManager = remember { CallbackManager.Factory.create() }
    // A cancelled pick gives null and uploads nothing.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.uploadAvatar(context, uri)
    }

    // collect suspends for as long as its flow is active, so each of the three streams needs its
    // own effect and coroutine.
    LaunchedEffect(Unit) { viewModel.errorMessage.collect(SnackbarErrorCollector(snackbarHostState)) }
    LaunchedEffect(Unit) { viewModel.successMessage.collect(SnackbarSuccessCollector(snackbarHostState)) }
    LaunchedEffect(Unit) { viewModel.newlyEarnedToast.collect(SnackbarToastCollector(snackbarHostState)) }
    // A Strava redirect that MainActivity hands on while signed in links Strava.
    LaunchedEffect(stravaLinkCode) { if (stravaLinkCode.isNotEmpty()) viewModel.linkStrava(stravaLinkCode) }
    // Runs once per remembered callback manager, registering the link callback, and the returned
    // FacebookCallbackDisposable is what runs on dispose.
    DisposableEffect(callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, FacebookLinkCallback(viewModel))
        FacebookCallbackDisposable(callbackManager)
    }

    // The whole screen is one scrolling column inside a Scaffold that hosts the snackbars.
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onNavigateBack) { Text(stringResource(R.string.back)) }
                Text(stringResource(R.string.settings), style = MaterialTheme.typography.headlineSmall)
            }

            // Profile
            user?.let { me ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The circle shows the avatar image when a URL is set, else the first
                        // letter of the username in uppercase; an empty username gives empty text.
                        Box(Modifier.size(56.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary), contentAlignment = Alignment.Center) {
                            if (me.avatarUrl != null) AsyncImage(me.avatarUrl, stringResource(R.string.avatar), Modifier.fillMaxSize())
                            else Text(me.username.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold)
                        }
                        Column(Modifier.weight(1f).padding(start = 12.dp)) {
                            Text(me.username, style = MaterialTheme.typography.titleLarge)
                            // The email line appears only when the user has one.
                            me.email?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = viewModel::startEditingUsername) { Text(stringResource(R.string.edit_username)) }
                        OutlinedButton(onClick = { avatarPicker.launch("image/*") }) { Text(stringResource(R.string.change_avatar)) }
                    }
                    // The editor opens inside the profile card only while the view model reports
                    // editing.
                    if (isEditingUsername) UsernameEditor(me.username, viewModel)
                }
            }

            // Streak and achievements
            streak?.let { Card(Modifier.fillMaxWidth()) { StreakCardContent(it) } }
            // Unearned achievements are drawn at 40% alpha.
            achievements.forEach { achievement ->
                Text(
                    "${achievement.icon} ${achievement.title}",
                    color = if (achievement.earned) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                )
            }

            // Connected accounts
            Text(stringResource(R.string.connected_accounts), style = MaterialTheme.typography.titleMedium)
            // With no user the list is empty, so every provider offers Connect. The lowercase keys
            // below must match the entries in linkedProviders.
            val linked = user?.linkedProviders.orEmpty()
            // The token request runs in runCatching: a token goes to linkGoogle, and any failure
            // shows the pre-resolved message.
            ProviderRow("Google", "google" in linked, linkingProvider == "google") {
                scope.launch {
                    runCatching { requestGoogleIdToken(context) }
                        .onSuccess(viewModel::linkGoogle)
                        .onFailure { snackbarHostState.showSnackbar(googleFailed) }
                }
            }
            ProviderRow("Facebook", "facebook" in linked, linkingProvider == "facebook") {
                // Requests the email and public_profile permissions, and the result is delivered
                // to the callback registered above.
                LoginManager.getInstance().logIn(context as ComponentActivity, callbackManager, listOf("email", "public_profile"))
            }
            // Strava gets no result here; linking happens when the redirect code arrives as
            // stravaLinkCode.
            ProviderRow("Strava", "strava" in linked, linkingProvider == "strava") { context.startActivity(stravaAuthorizeIntent()) }

            // Recent activities with Strava sync
            Text(stringResource(R.string.activity_history_title), style = MaterialTheme.typography.titleMedium)
            // The spinner shows only while loading with nothing to display, so a reload keeps
            // existing rows visible. A row shows syncing when its id equals syncingSessionId.
            when {
                activitiesLoading && activities.isEmpty() -> CircularProgressIndicator()
                activities.isEmpty() -> Text(stringResource(R.string.activity_history_empty))
                else -> activities.forEach { ActivityRow(it, syncingSessionId == it.id, SyncActivityAction(viewModel, it)) }
            }

            // Logout
            Button(onClick = LogoutAction(viewModel, onNavigateToLogin), modifier = Modifier.fillMaxWidth()) {
                // Logout fills the width at the bottom of the column.
                Text(stringResource(R.string.logout))
            }
        }
    }

    // Drawn outside the Scaffold so it overlays the screen. It shows the current and provider
    // emails from the pending link, and both an outside tap and Cancel dismiss it.
    linkConfirmation?.let { pending ->
        AlertDialog(
            onDismissRequest = DismissConfirmationAction(viewModel),
            title = { Text(stringResource(R.string.different_email_title)) },
            text = { Text(stringResource(R.string.different_email_body, pending.currentEmail, pending.providerEmail)) },
            confirmButton = { Button(onClick = ConfirmLinkAction(viewModel)) { Text(stringResource(R.string.link_anyway)) } },
            dismissButton = { TextButton(onClick = DismissConfirmationAction(viewModel)) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

@Composable
private fun UsernameEditor(current: String, viewModel: SettingsViewModel) {
    // Seeded once from current, so a later change to current doesn't reset text already being
    // edited.
    var name by remember { mutableStateOf(current) }
    // The trimmed length must be at least 3, e.g. "  ab " trims to "ab" and is too short, while
    // "abc" passes.
    val tooShort = name.trim().length < 3
    Column(Modifier.padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text(stringResource(R.string.username)) },
            isError = tooShort,
            supportingText = { if (tooShort) Text(stringResource(R.string.username_too_short)) },
            singleLine = true,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Saving sends the trimmed name and is disabled while the name is too short.
            Button(onClick = { viewModel.updateUsername(name.trim()) }, enabled = !tooShort) { Text(stringResource(R.string.edit_username)) }
            // Cancel leaves editing without saving.
            TextButton(onClick = viewModel::cancelEditingUsername) { Text(stringResource(R.string.cancel)) }
        }
    }
}

@Composable
private fun ProviderRow(name: String, connected: Boolean, linking: Boolean, onConnect: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(name, Modifier.weight(1f))
        // Linking takes precedence over connected, so a spinner replaces the Connected label
        // during a link, and Connect shows only when neither holds.
        when {
            linking -> CircularProgressIndicator(Modifier.size(24.dp))
            connected -> Text(stringResource(R.string.connected), color = Color(0xFF4CAF50))
            else -> OutlinedButton(onClick = onConnect) { Text(stringResource(R.string.connect)) }
        }
    }
}
