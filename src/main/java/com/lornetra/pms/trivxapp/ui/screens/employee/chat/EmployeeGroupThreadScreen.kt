/*
 * Shows one group chat thread, driven by EmployeeGroupThreadViewModel, whose uiState flow chooses
 * between a spinner, an error text and the message list. Entering with a groupId asks the view
 * model for the initial load and starts polling. Polling stops when the group changes or the
 * screen leaves composition. Tapping the header replaces the whole thread with
 * EmployeeGroupInfoScreen through a local flag rather than navigation. Message actions, reply
 * selection and sends go straight to view-model calls, and each send also clears the last send
 * error.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatInputBar
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange

@Composable
fun EmployeeGroupThreadScreen(
    groupId: Int,
    groupName: String,
    onBack: () -> Unit,
    viewModel: EmployeeGroupThreadViewModel = viewModel()
) {
    // Recomposes on every uiState emission, so results from polling appear without any other
    // wiring.
    val state by viewModel.uiState.collectAsState()
    // Held only with remember, so the info view is shown again only while this composable stays in
    // composition.
    var showGroupInfo by remember { mutableStateOf(false) }

    // Keyed on groupId, so the initial load runs again only when the group changes, not on every
    // recomposition.
    LaunchedEffect(groupId) { viewModel.loadInitial(groupId) }
    // Also keyed on groupId: on a group change Compose runs onDispose for the old key, stopping
    // polling, before starting it again for the new one.
    DisposableEffect(groupId) {
        viewModel.startPolling()
        onDispose { viewModel.stopPolling() }
    }

    // The early return still comes after both effects above, so they stay in composition and
    // polling keeps running while group info is shown.
    if (showGroupInfo) {
        EmployeeGroupInfoScreen(
            groupId = groupId,
            fallbackName = groupName,
            onBack = { showGroupInfo = false },
            onLeft = {
                showGroupInfo = false
                onBack()  // also leave the thread
            }
        )
        // Nothing of the thread UI is composed while the info screen is visible.
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // ── header ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp)
                .clickable { showGroupInfo = true },
            verticalAlignment = Alignment.CenterVertically
        ) {
            RoundIconButton(Icons.Filled.ArrowBack, "Back") { onBack() }
            SmallAvatar(null, groupName, 40.dp)
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(groupName, color = lornetraDark, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // A hint that the whole header row opens group info, since the row carries the
                // click handler.
                Text("Group info", color = lornetraGrayMid, fontSize = 11.sp)
            }
        }

        // ── messages ──
        Box(modifier = Modifier.fillMaxSize().weight(1f)) {
            when {
                // Branch order matters: loading hides any error, and an error hides the message
                // list entirely.
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = lornetraOrange)
                }
                state.errorMessage != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The elvis fallback is needed because a delegated state property cannot be
                    // smart-cast after the null check.
                    Text(state.errorMessage ?: "", color = lornetraDanger)
                }
                else -> GroupMessageList(
                    messages = state.messages,
                    onReact = { m, e -> viewModel.toggleReaction(m, e) },
                    onReply = { m -> viewModel.setReplyTarget(m) },
                    onDeleteForMe = { m -> viewModel.deleteMessage(m, false) },
                    onDeleteForEveryone = { m -> viewModel.deleteMessage(m, true) }
                )
            }
        }

        // ── send error ──
        if (state.sendError != null) {
            // Same elvis fallback, for the same smart-cast reason as the error text above.
            Text(state.sendError ?: "",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                color = lornetraDanger, fontSize = 12.sp
            )
        }

        // ── reply preview ──
        val replying = state.replyTarget
        // Copying replyTarget into a local val lets the compiler smart-cast it to non-null.
        if (replying != null) {
            // The dismiss callback clears the reply target by passing null to setReplyTarget.
            ReplyPreviewBar(replying) { viewModel.setReplyTarget(null) }
        }

        // ── input bar ──
        ChatInputBar(
            isUploading = state.isUploading,
            placeholder = "Message $groupName...",
            onSendText = { txt -> viewModel.sendText(txt); viewModel.clearSendError() },
            onSendFile = { f, mime -> viewModel.sendFile(f, mime); viewModel.clearSendError() },
            onSendVoice = { f, dur -> viewModel.sendVoice(f, dur); viewModel.clearSendError() }
        )
    }
}
