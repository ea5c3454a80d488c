/*
 * Compose panels for the social features drawn over the map: group and direct chat dialogs,
 * per-rider reaction and message buttons, a timed reaction overlay, creating and listing meeting
 * points, and the SOS button with its incoming-alert dialog. Most panels read state by collecting
 * flows from the shared MapViewModel and act by calling its methods, so what they show follows the
 * view model's emissions. The group chat and the open direct conversation share MessageList,
 * MessageRow and MessageInput, and MessageInput keeps the draft text and picked image as local
 * remembered state until send. Several panels draw nothing by returning early when their state is
 * null, false or empty.
 */
package com.jalberen.app.ui.screens.map

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.jalberen.app.R
import com.jalberen.app.data.model.ActiveRider
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.delay

/** The message field with its image: gallery or camera, a preview to remove, and send. */
@Composable
private fun MessageInput(onTyping: () -> Unit, onSend: (String) -> Unit, onSendImage: (Uri) -> Unit) {
    // The context is needed only by the camera button, for the cache directory and the
    // FileProvider URI.
    val context = LocalContext.current
    // The draft text and image are remembered locally, so an unsent draft is lost once the input
    // leaves the composition, for example when its dialog closes.
    var text by remember { mutableStateOf("") }
    var image by remember { mutableStateOf<Uri?>(null) }
    var cameraUri by remember { mutableStateOf<Uri?>(null) }
    // GetContent gives null when the user backs out, and the check keeps any image picked earlier
    // instead of clearing it.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) image = uri }
    // A cancelled or failed capture leaves the previously picked image in place.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken -> if (taken) image = cameraUri }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A picked image shows as a 48dp preview row above the field until it is sent or removed,
        // and Remove only clears local state.
        image?.let { picked ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(picked, stringResource(R.string.selected_image), Modifier.size(48.dp))
                Text(stringResource(R.string.image_ready), Modifier.weight(1f).padding(horizontal = 8.dp))
                TextButton(onClick = { image = null }) { Text(stringResource(R.string.remove_image)) }
            }
        }
        // onTyping fires on every change to the text, deletions included, not once per typing
        // session.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it; onTyping() },
            placeholder = { Text(stringResource(R.string.message_hint)) },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = { gallery.launch("image/*") }) { Text(stringResource(R.string.gallery)) }
            // Each press builds a fresh timestamped name under cache/images so photos don't
            // overwrite one another, and mkdirs creates the folder on first use. The authority
            // must match a FileProvider the app declares whose paths cover this folder, or
            // getUriForFile throws IllegalArgumentException.
            TextButton(onClick = {
                val file = File(context.cacheDir, "images/camera_${System.currentTimeMillis()}.jpg").apply { parentFile?.mkdirs() }
                FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file).let { cameraUri = it; camera.launch(it) }
            }) { Text(stringResource(R.string.camera)) }
            // Send hands off the image first and then the trimmed text if it isn't blank, so a
            // draft with both goes out as two sends. Whitespace-only text is discarded, and the
            // field is cleared even when nothing was sent.
            Button(onClick = {
                image?.let(onSendImage)
                if (text.isNotBlank()) onSend(text.trim())
                text = ""
                image = null
            }) { Text(stringResource(R.string.send_action)) }
        }
    }
}

/**
 * The author is always shown. Empty message text is skipped, so an image-only message shows the
 * author and the image, which is capped at 160dp high.
 */
@Composable
private fun MessageRow(author: String, message: String, imageUrl: String?) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(author, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
        if (message.isNotEmpty()) Text(message)
        imageUrl?.let { AsyncImage(it, stringResource(R.string.image_message_preview), Modifier.heightIn(max = 160.dp)) }
    }
}

/** Messages, kept scrolled to the newest. */
@Composable
private fun MessageList(count: Int, content: LazyListScope.() -> Unit) {
    val state = rememberLazyListState()
    // Keyed on count, this reruns only when the number of messages changes and jumps without
    // animation to the last index, e.g. 5 messages scroll to index 4. The zero check avoids index
    // -1.
    LaunchedEffect(count) { if (count > 0) state.scrollToItem(count - 1) }
    // The max height gives the LazyColumn bounded constraints inside the dialog's verticalScroll
    // column, where an unbounded lazy list in the same direction would throw.
    LazyColumn(Modifier.heightIn(max = 160.dp), state = state, content = content)
}

/** The group chat, with history, typing indicator and clear. */
@Composable
internal fun GroupChatDialog(viewModel: MapViewModel, onDismiss: () -> Unit) {
    // Both flows are collected as state, so each new message or change in typing users recomposes
    // the dialog.
    val messages by viewModel.chatMessages.collectAsState()
    val typing by viewModel.typingUsers.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.group_chat)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The empty hint and the still-empty list render together, and the first message
                // replaces the hint.
                if (messages.isEmpty()) Text(stringResource(R.string.no_messages_yet))
                MessageList(messages.size) { items(messages) { MessageRow(it.username, it.message, it.imageUrl) } }
                // Typing names are joined with the default ", " separator and followed by an
                // ellipsis.
                if (typing.isNotEmpty()) Text("${typing.joinToString()} …", style = MaterialTheme.typography.bodySmall)
                // Unlike direct messages, group input reports typing through sendTyping.
                MessageInput(viewModel::sendTyping, { viewModel.sendChatMessage(it) }, viewModel::sendChatImage)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
        dismissButton = { TextButton(onClick = viewModel::clearChatMessages) { Text(stringResource(R.string.clear_chat)) } },
    )
}

/** The conversations, each with its unread count, and the open conversation. */
@Composable
internal fun DirectMessagesDialogs(viewModel: MapViewModel) {
    val showConversations by viewModel.showConversations.collectAsState()
    val partnerId by viewModel.dmPartnerId.collectAsState()
    val partnerName by viewModel.dmPartnerName.collectAsState()
    val dmMessages by viewModel.dmMessages.collectAsState()
    val unread by viewModel.dmUnreadCounts.collectAsState()
    val usernames by viewModel.dmUsernames.collectAsState()
    // The conversation list and the open conversation are separate dialogs, since the second
    // depends only on partnerId, so both can be shown at once.
    if (showConversations) {
        // Partners are ids that have messages or unread counts, with empty ids dropped and each id
        // kept once, e.g. messages {a, b} and unread {b, c} give a, b and c.
        val partners = (dmMessages.keys + unread.keys).filter { it.isNotEmpty() }.distinct()
        AlertDialog(
            onDismissRequest = viewModel::toggleConversations,
            title = { Text(stringResource(R.string.messages)) },
            text = {
                if (partners.isEmpty()) Text(stringResource(R.string.no_conversations))
                LazyColumn(Modifier.heightIn(max = 300.dp)) {
                    // The shown name comes from the username map first, then from the first
                    // message this partner sent, and falls back to the raw id.
                    items(partners) { id ->
                        val name = usernames[id] ?: dmMessages[id]?.firstOrNull { it.fromUserId == id }?.fromUsername ?: id
                        // Tapping a row passes the name resolved above to openDM.
                        Row(Modifier.fillMaxWidth().clickable { viewModel.openDM(id, name) }.padding(vertical = 8.dp)) {
                            Text(name, Modifier.weight(1f))
                            // A badge appears for any partner with an unread entry, including a
                            // count of 0.
                            unread[id]?.let { Badge { Text("$it") } }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::toggleConversations) { Text(stringResource(R.string.close)) } },
        )
    }
    // With no open partner the function ends here, after drawing any conversation list.
    val partner = partnerId ?: return
    AlertDialog(
        onDismissRequest = viewModel::closeDM,
        title = { Text(partnerName) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // A partner with no history, e.g. one opened from a rider's message button, gets
                // an empty list and the empty hint.
                val messages = dmMessages[partner].orEmpty()
                if (messages.isEmpty()) Text(stringResource(R.string.no_messages_yet))
                MessageList(messages.size) { items(messages) { MessageRow(it.fromUsername, it.message, it.imageUrl) } }
                // Direct input passes an empty typing callback, so DMs send no typing signal.
                MessageInput({}, { viewModel.sendDM(it) }, viewModel::sendDMImage)
            }
        },
        confirmButton = { TextButton(onClick = viewModel::closeDM) { Text(stringResource(R.string.close)) } },
    )
}

/** Reactions sent to this rider, and a message to them. */
@Composable
internal fun RiderSocialActions(rider: ActiveRider, viewModel: MapViewModel) {
    // Resolved once so the same localized text is both the label and the reaction sent. What is
    // sent therefore follows the device language.
    val waitForMe = stringResource(R.string.reaction_wait_for_me)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { viewModel.sendReaction(rider.userId, waitForMe) }) { Text(waitForMe) }
        // The message button opens a direct conversation with this rider's id and username.
        TextButton(onClick = { viewModel.openDM(rider.userId, rider.username) }) { Text(stringResource(R.string.message_action)) }
    }
}

/** An incoming reaction for a few seconds, and others' reactions floating above the map. */
@Composable
internal fun ReactionOverlay(viewModel: MapViewModel, modifier: Modifier) {
    // The snapshot list recomposes the column whenever an entry is added or removed.
    val shown = remember { mutableStateListOf<String>() }
    // Each reaction is added, kept for 4 seconds, then removed. collect waits for show to finish,
    // so reactions from one flow are shown one after another, and the two flows together show at
    // most two lines at a time.
    suspend fun show(text: String) {
        shown += text
        delay(4_000)
        // -= removes only the first equal string, so identical texts leave one at a time.
        shown -= text
    }
    // Keyed on Unit, each collector starts once and runs until the overlay leaves the composition.
    // Incoming reactions read "name: reaction", displayed ones use an arrow.
    LaunchedEffect(Unit) { viewModel.incomingReaction.collect { show("${it.fromUsername}: ${it.reaction}") } }
    LaunchedEffect(Unit) { viewModel.displayReaction.collect { show("${it.fromUsername} → ${it.reaction}") } }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        shown.forEach {
            // Each line is drawn as a white label on a rounded pill.
            Text(it, Modifier.background(Color(0xCC000000), CircleShape).padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White)
        }
    }
}

/** The dialog a long press on the map opens, for a point there with a title and a time. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MeetingPointDialog(viewModel: MapViewModel, latLng: MutableState<Pair<Double, Double>?>, show: MutableState<Boolean>) {
    // Reading latLng into a local allows the smart cast below, and the click handler uses this
    // captured pair.
    val at = latLng.value
    // Returning before the remember calls means title and time are dropped while hidden, so a
    // reopened dialog starts with a blank title and the current time.
    if (!show.value || at == null) return
    var title by remember { mutableStateOf("") }
    // The picker starts at the current hour and minute in 24-hour mode.
    val time = rememberTimePickerState(LocalTime.now().hour, LocalTime.now().minute, is24Hour = true)
    // Create combines today's date in the device zone with the picked time and sends it as an
    // ISO-8601 UTC instant, e.g. 18:30 at UTC+2 gives a string ending T16:30:00Z. A time earlier
    // than now still lands on today, and a blank title is sent as null.
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(stringResource(R.string.create_meeting_point)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(title, { title = it }, label = { Text(stringResource(R.string.title_optional)) }, singleLine = true)
                TimeInput(time)
            }
        },
        confirmButton = {
            Button(onClick = {
                val meetingTime = LocalDate.now().atTime(time.hour, time.minute).atZone(ZoneId.systemDefault()).toInstant().toString()
                viewModel.createMeetingPoint(title.ifBlank { null }, at.first, at.second, meetingTime)
                show.value = false
            }) { Text(stringResource(R.string.create)) }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.cancel)) } },
    )
}

/** The active meeting points with their distance; the creator can cancel one. */
@Composable
internal fun MeetingPointsCard(viewModel: MapViewModel) {
    val points by viewModel.meetingPoints.collectAsState()
    val location by viewModel.userLocation.collectAsState()
    val myId by viewModel.currentUserId.collectAsState()
    // Expanded starts true and is kept only while the card stays in the composition.
    val expanded = remember { mutableStateOf(true) }
    // With no points the card is not drawn at all.
    if (points.isEmpty()) return
    Card(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            // The header shows the number of points in parentheses and toggles the list when
            // clicked.
            Text(
                "${stringResource(R.string.meeting_point)} (${points.size})",
                Modifier.fillMaxWidth().clickable(onClick = ExpandedToggleInSheet(expanded)).padding(vertical = 4.dp),
                fontWeight = FontWeight.Bold,
            )
            // Point rows are drawn only while expanded.
            if (expanded.value) points.forEach { point ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A distance suffix is added only once a user location is known, from the
                    // haversine distance passed to formatDistance; otherwise the suffix is empty.
                    val distance = location?.let {
                        " · " + formatDistance(MapViewModel.haversineDistance(it.latitude, it.longitude, point.latitude, point.longitude))
                    } ?: ""
                    // Untitled points fall back to the generic meeting-point label.
                    Text((point.title ?: stringResource(R.string.meeting_point)) + distance, Modifier.weight(1f))
                    // Only points whose creatorId equals the current user id get a Cancel button.
                    if (point.creatorId == myId) {
                        TextButton(onClick = { viewModel.cancelMeetingPoint(point.id) }) { Text(stringResource(R.string.cancel)) }
                    }
                }
            }
        }
    }
}

/** A long press sends an SOS (with a known position); while active, a tap cancels it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SosButton(viewModel: MapViewModel) {
    val active by viewModel.isSosActive.collectAsState()
    // The background color switches with the active state.
    Box(
        Modifier
            .background(if (active) Color(0xFFB71C1C) else Color(0xFFE53935), CircleShape)
            .combinedClickable(onClick = { if (active) viewModel.cancelSOS() }, onLongClick = { if (!active) viewModel.triggerSOS() })
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Both the title and the hint switch between their active and inactive strings.
            Text(stringResource(if (active) R.string.sos_active else R.string.sos_notification_title), color = Color.White, fontWeight = FontWeight.Bold)
            Text(stringResource(if (active) R.string.tap_to_cancel else R.string.sos_long_press_hint), color = Color.White, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Another rider's alert, to acknowledge or dismiss. */
@Composable
internal fun SosAlertDialog(viewModel: MapViewModel) {
    val alert by viewModel.activeSosAlert.collectAsState()
    // The dialog exists only while an alert is set. The captured alert makes Acknowledge use that
    // alert's userId, and both an outside tap and Dismiss call dismissSosAlert.
    val current = alert ?: return
    AlertDialog(
        onDismissRequest = viewModel::dismissSosAlert,
        title = { Text(stringResource(R.string.sos_notification_title), color = Color(0xFFB71C1C)) },
        text = { Text(stringResource(R.string.sos_needs_help, current.username)) },
        confirmButton = { Button(onClick = { viewModel.acknowledgeSOS(current.userId) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB71C1C))) { Text(stringResource(R.string.acknowledge)) } },
        dismissButton = { TextButton(onClick = viewModel::dismissSosAlert) { Text(stringResource(R.string.dismiss)) } },
    )
}
