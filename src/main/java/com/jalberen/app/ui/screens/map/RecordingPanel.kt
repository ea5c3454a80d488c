/*
 * Drives the recording card from view model flows: an idle row with start and history buttons, or
 * live stats with pause, resume and stop while tracking. Start opens a dialog built from
 * activityTypes, and choosing an entry closes it and calls startTracking with that entry's key.
 * The tracking clock lives here: an effect keyed on isTracking calls incrementTrackingDuration
 * once a second. StravaSheet and ActivityHistoryDialog are composed on every pass and draw nothing
 * unless their own show flags are true.
 */
package com.jalberen.app.ui.screens.map

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalberen.app.R
import com.jalberen.app.data.model.RecentActivity
import com.jalberen.app.ui.screens.auth.stravaAuthorizeIntent
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Each entry holds the key sent to startTracking, its label and its button colour; list order is
 * button order.
 */
private val activityTypes = listOf(
    Triple("bike", R.string.bike, R.color.bike_color),
    Triple("run", R.string.run, R.color.run_color),
    Triple("walk", R.string.walk, R.color.walk_color),
    Triple("hike", R.string.hike, R.color.hike_color),
)

/**
 * Recording an activity: the start button and history while idle; duration, speed, max speed and
 * distance with pause, resume and stop while recording. The duration counts each second that is
 * not paused.
 */
@Composable
internal fun RecordingPanel(viewModel: MapViewModel, showActivityDialog: MutableState<Boolean>) {
    val isTracking by viewModel.isTracking.collectAsState()
    val isPaused by viewModel.isPaused.collectAsState()
    val duration by viewModel.trackingDurationSeconds.collectAsState()
    val speed by viewModel.currentSpeedKmh.collectAsState()
    val maxSpeed by viewModel.maxSpeedKmh.collectAsState()
    val distance by viewModel.totalDistanceMeters.collectAsState()

    // Ticks come only while this panel is composed, and each restart waits a full second before
    // the first increment, so the count grows by roughly one per second rather than following wall
    // time exactly.
    LaunchedEffect(isTracking) {
        while (isTracking) {
            delay(1_000)
            viewModel.incrementTrackingDuration()
        }
    }

    Card(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        if (!isTracking) {
            Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = ShowActivityDialogAction(showActivityDialog)) { Text(stringResource(R.string.start_tracking)) }
                OutlinedButton(onClick = viewModel::openActivityHistory) { Text(stringResource(R.string.activity_history_title)) }
            }
        } else {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Hours are not capped: 3725 s gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and
                    // 3725 % 60 = 5, shown as "1:02:05".
                    Stat(R.string.duration_label, String.format(Locale.US, "%d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60))
                    // Current and top speed share one value, for example "12.3 / 25.0 km/h".
                    Stat(R.string.speed_label, String.format(Locale.US, "%.1f / %.1f km/h", speed, maxSpeed))
                    Stat(R.string.distance_label, formatDistance(distance))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Pause and stop have separate actions for the paused and running cases, so
                    // stopping goes through a different handler in each state.
                    if (isPaused) {
                        Button(onClick = ResumeTrackingAction(viewModel)) { Text(stringResource(R.string.resume_action)) }
                        OutlinedButton(onClick = StopPausedTrackingAction(viewModel)) { Text(stringResource(R.string.stop_action)) }
                    } else {
                        Button(onClick = PauseTrackingAction(viewModel)) { Text(stringResource(R.string.pause_action)) }
                        OutlinedButton(onClick = StopTrackingAction(viewModel)) { Text(stringResource(R.string.stop_action)) }
                    }
                }
            }
        }
    }

    if (showActivityDialog.value) {
        AlertDialog(
            onDismissRequest = { showActivityDialog.value = false },
            title = { Text(stringResource(R.string.select_activity)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each button closes the dialog before startTracking runs, so the dialog is
                    // gone even if starting fails.
                    activityTypes.forEach { (type, label, color) ->
                        Button(
                            onClick = {
                                showActivityDialog.value = false
                                viewModel.startTracking(type)
                            },
                            colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = colorResource(color)),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(label)) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showActivityDialog.value = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
    // Composed whether or not tracking is active, so the Strava offer and the history can appear
    // over either card state.
    StravaSheet(viewModel)
    ActivityHistoryDialog(viewModel)
}

@Composable
private fun Stat(label: Int, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(label), style = MaterialTheme.typography.labelSmall)
        Text(value, fontWeight = FontWeight.Bold)
    }
}

/** Offered after a stop of at least 10 min and 500 m: upload the session to Strava. */
@Composable
private fun StravaSheet(viewModel: MapViewModel) {
    val show by viewModel.showStravaSheet.collectAsState()
    val state by viewModel.stravaSyncState.collectAsState()
    val context = LocalContext.current
    // Nothing is drawn while show is false; the flows above are still collected either way.
    if (!show) return
    AlertDialog(
        onDismissRequest = viewModel::dismissStravaSheet,
        title = { Text(stringResource(R.string.strava_sync_title)) },
        text = {
            when (val s = state) {
                StravaSyncState.Idle -> Text(stringResource(R.string.strava_sync_description))
                StravaSyncState.Syncing -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.padding(end = 12.dp))
                    Text(stringResource(R.string.strava_syncing))
                }
                is StravaSyncState.Success -> Text(stringResource(R.string.strava_sync_success))
                is StravaSyncState.Error -> Text(stringResource(R.string.strava_sync_error) + "\n" + s.message)
                is StravaSyncState.NotLinked -> Text(stringResource(R.string.strava_not_linked) + "\n" + stringResource(R.string.strava_connect_prompt))
            }
        },
        confirmButton = {
            when (val s = state) {
                // While syncing there is no confirm button, so a second upload cannot start;
                // dismiss stays available in every state.
                StravaSyncState.Idle -> Button(onClick = viewModel::uploadToStrava) { Text(stringResource(R.string.strava_sync_title)) }
                is StravaSyncState.Success -> Button(onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(s.activityUrl)))
                }) { Text(stringResource(R.string.strava_view_activity)) }
                is StravaSyncState.Error, is StravaSyncState.NotLinked -> Button(onClick = {
                    context.startActivity(stravaAuthorizeIntent())
                }) { Text(stringResource(R.string.strava_reconnect)) }
                StravaSyncState.Syncing -> {}
            }
        },
        dismissButton = { TextButton(onClick = viewModel::dismissStravaSheet) { Text(stringResource(R.string.strava_dismiss)) } },
    )
}

@Composable
private fun ActivityHistoryDialog(viewModel: MapViewModel) {
    val show by viewModel.showActivityHistory.collectAsState()
    val activities by viewModel.recentActivities.collectAsState()
    val loading by viewModel.activitiesLoading.collectAsState()
    val syncing by viewModel.syncingSessionId.collectAsState()
    if (!show) return
    AlertDialog(
        onDismissRequest = viewModel::dismissActivityHistory,
        title = { Text(stringResource(R.string.activity_history_title)) },
        text = {
            when {
                // The spinner shows only on a load with nothing yet to show; a reload with cached
                // activities keeps the list visible.
                loading && activities.isEmpty() -> CircularProgressIndicator()
                activities.isEmpty() -> Text(stringResource(R.string.activity_history_empty))
                else -> LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Only the row whose id matches syncingSessionId shows a spinner; every other
                    // unsynced row keeps its sync button.
                    items(activities) { ActivityRow(it, syncing == it.id) { viewModel.syncActivityFromHistory(it.id) } }
                }
            }
        },
        confirmButton = { TextButton(onClick = viewModel::dismissActivityHistory) { Text(stringResource(R.string.close)) } },
    )
}

@Composable
internal fun ActivityRow(activity: RecentActivity, syncing: Boolean, onSync: () -> Unit) {
    // Any other type string, including "bike", is labelled as cycling; "hike" reuses the picker's
    // label.
    val type = when (activity.activityType) {
        "run" -> R.string.activity_running
        "walk" -> R.string.activity_walking
        "hike" -> R.string.hike
        else -> R.string.activity_cycling
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(type), fontWeight = FontWeight.Bold)
            // Instant.parse needs an ISO-8601 instant and throws during composition otherwise; the
            // time is shown in the device's zone as yyyy-MM-dd HH:mm.
            val startedAt = Instant.parse(activity.startedAt).atZone(ZoneId.systemDefault())
            Text(stringResource(R.string.started_at, startedAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))), style = MaterialTheme.typography.bodySmall)
            Text(
                "${formatDistance(activity.distanceMeters.toDouble())} · ${activity.durationSeconds / 60} min",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        when {
            // Order matters: an already synced activity never shows a spinner or button, even if
            // its id is the one syncing.
            activity.stravaSynced -> Text(stringResource(R.string.strava_already_synced), style = MaterialTheme.typography.bodySmall)
            syncing -> CircularProgressIndicator()
            else -> TextButton(onClick = onSync) { Text(stringResource(R.string.strava_sync_title)) }
        }
    }
}
