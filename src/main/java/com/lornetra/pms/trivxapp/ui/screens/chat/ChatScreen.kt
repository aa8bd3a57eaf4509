/*
 * Shows the support chat by turning a ChatViewModel's state into a stateless content composable.
 * State flows one way: the view model's uiState is collected, then ChatScreenContent draws a
 * spinner, an error or the message list from it. User actions flow back through callbacks that
 * first send and then clear any send error. The screen loads messages once when it enters
 * composition, and polling runs only while it stays there.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.LornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrangeDark
import java.io.File

/**
 * Full-screen chat with support.
 * Layout: top bar (headset icon + "Support") + message list + input bar.
 */
@Composable
fun ChatScreen(
    viewModel: ChatViewModel = viewModel()
) {
    // collectAsState recomposes the screen each time the view model emits a new ChatUiState, and
    // the by delegate unwraps the State so uiState reads as a plain value.
    val uiState by viewModel.uiState.collectAsState()

    // Load once on entry, then poll while the screen is shown.
    LaunchedEffect(Unit) { viewModel.loadInitial() }
    // The Unit key keeps recomposition from restarting polling, and onDispose pairs every start
    // with a stop, so polling ends when the screen leaves composition instead of running on in the
    // background.
    DisposableEffect(Unit) {
        viewModel.startPolling()
        onDispose { viewModel.stopPolling() }
    }

    // The view model's functions are passed as method references, so ChatScreenContent never
    // touches the view model itself.
    ChatScreenContent(
        uiState = uiState,
        onSendText = viewModel::sendText,
        onSendFile = viewModel::sendFile,
        onSendVoice = viewModel::sendVoice,
        onClearError = viewModel::clearSendError
    )
}

/**
 * Everything here is drawn from uiState alone, and every user action leaves through a callback
 * whose default does nothing, so the content can be shown with a fixed state and no view model.
 */
@Composable
fun ChatScreenContent(
    uiState: ChatUiState,
    onSendText: (String) -> Unit = {},
    onSendFile: (File, String) -> Unit = { _, _ -> },
    onSendVoice: (File, Double) -> Unit = { _, _ -> },
    onClearError: () -> Unit = {}
) {
    // The children stack as top bar, message area, optional send error and input bar. The weighted
    // message area takes the leftover height, which keeps the input bar at the bottom.
    Column(modifier = Modifier.fillMaxSize()) {

        // Top bar: headset icon + title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(LornetraOrangeDark, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it and read the title text instead.
                Icon(
                    imageVector = Icons.Filled.Headset,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text("Support", color = LornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Text("We usually reply quickly", color = LornetraGrayMid, fontSize = 11.sp)
            }
        }

        // Message list fills available space between top bar and input bar.
        // Loading / error states shown inline here.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Loading takes priority over an error. For example, if isLoading is true and
            // errorMessage is also set, only the spinner shows. The messages appear only when
            // neither is set.
            when {
                uiState.isLoading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = LornetraOrange)
                    }
                }
                uiState.errorMessage != null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // errorMessage is smart-cast to a non-null String inside this branch,
                        // because the when condition above has already ruled out null.
                        Text(uiState.errorMessage, color = LornetraDanger)
                    }
                }
                else -> {
                    MessageList(uiState.messages)
                }
            }
        }

        // Inline send error above the input bar.
        uiState.sendError?.let { err ->
            Text(
                err,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                color = LornetraDanger,
                fontSize = 12.sp
            )
        }

        // Each wrapper calls the send callback first and then onClearError, so a send error from
        // an earlier attempt is removed once a new send of any kind starts.
        ChatInputBar(
            isUploading = uiState.isUploading,
            placeholder = "Message Support...",
            onSendText = {
                onSendText(it)
                onClearError()
            },
            onSendFile = { file, mime ->
                onSendFile(file, mime)
                onClearError()
            },
            onSendVoice = { file, durationSec ->
                onSendVoice(file, durationSec)
                onClearError()
            }
        )
    }
}
