/*
 * Shows an admin's view of one support conversation with a client: a header with avatar and name,
 * the message area, any send error, and an input bar. State comes from the view model's uiState
 * flow, and each emission recomposes the screen. Both effects are keyed on conversationId, so the
 * thread loads once per conversation and polling runs only while the screen is composed for that
 * conversation. User actions go out through the view model's send methods, and the screen reads
 * results back only through uiState.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatInputBar
import com.lornetra.pms.trivxapp.ui.screens.chat.MessageList
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight

/**
 * The default viewModel() fetches the instance from the nearest ViewModelStoreOwner, so it
 * survives recomposition, while callers can still pass their own.
 */
@Composable
fun AdminSupportChatThreadScreen(
    conversationId: Int,
    clientName: String?,
    clientProfilePicture: String?,
    onBack: () -> Unit,
    viewModel: AdminSupportChatThreadViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()

    // Runs loadInitial on first composition and again whenever conversationId changes, because the
    // effect restarts with its key.
    LaunchedEffect(conversationId) { viewModel.loadInitial(conversationId) }
    // When conversationId changes, onDispose stops the old polling before startPolling runs again,
    // and leaving the screen stops it too, so polling never outlives this composition.
    DisposableEffect(conversationId) {
        viewModel.startPolling()
        onDispose { viewModel.stopPolling() }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
            Box(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(lornetraOrangeLight),
                contentAlignment = Alignment.Center
            ) {
                // A null or blank file name gives no URL, so the initial is shown instead;
                // otherwise the name is added to the profile_pictures path and resolved through
                // RetrofitClient.mediaUrl.
                val avatarUrl =
                    if (clientProfilePicture.isNullOrBlank()) null
                    else RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$clientProfilePicture")
                if (avatarUrl != null) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = "Profile picture",
                        modifier = Modifier.size(40.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Uses "?" when clientName is null; a name starting with "k" shows "K".
                    Text(
                        text = (clientName ?: "?").take(1).uppercase(),
                        color = lornetraOrange,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(clientName ?: "Client", color = lornetraDark, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text("Client support", color = lornetraGrayMid, fontSize = 11.sp)
            }
        }

        // weight(1f) gives this box all the height left after the header, the error line and the
        // input bar, which keeps the input bar at the bottom.
        Box(modifier = Modifier.fillMaxSize().weight(1f)) {
            // Loading is checked first, so the spinner hides any error while isLoading is true;
            // messages show only when neither case applies.
            when {
                uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = lornetraOrange)
                }
                uiState.errorMessage != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The elvis is needed because uiState is a delegated property and cannot be
                    // smart-cast after the null check above.
                    Text(text = uiState.errorMessage ?: "", color = lornetraDanger)
                }
                else -> MessageList(messages = uiState.messages)
            }
        }

        // Send errors get their own line above the input instead of replacing the message list, so
        // the conversation stays visible.
        uiState.sendError?.let { err ->
            Text(
                text = err,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                color = lornetraDanger,
                fontSize = 12.sp
            )
        }

        // Each callback hands its content to the view model and then calls clearSendError, which
        // removes any earlier send error from the line above.
        ChatInputBar(
            isUploading = uiState.isUploading,
            placeholder = "Message ${clientName ?: "client"}...",
            onSendText = {
                viewModel.sendText(it)
                viewModel.clearSendError()
            },
            onSendFile = { file, mediaType ->
                viewModel.sendFile(file, mediaType)
                viewModel.clearSendError()
            },
            onSendVoice = { file, duration ->
                viewModel.sendVoice(file, duration)
                viewModel.clearSendError()
            }
        )
    }
}
