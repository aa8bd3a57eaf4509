/*
 * Renders a one-to-one team chat thread. It shows a header with the other user's avatar, name and
 * role, then a message area that shows a spinner, an error or the message list, then a send-error
 * line and an input bar. All screen data comes from the view model's uiState flow. The
 * conversation is loaded once per conversationId, and polling runs while the screen stays
 * composed. Tapping the avatar or the name swaps the whole thread for TeamUserProfileScreen until
 * its back callback clears the flag. Each send action goes to the view model and then clears the
 * send error.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.TeamUserItem
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatInputBar
import com.lornetra.pms.trivxapp.ui.screens.chat.MessageList
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight

@Composable
fun EmployeeChatThreadScreen(
    conversationId: Int,
    otherUser: TeamUserItem,
    onBack: () -> Unit,
    viewModel: EmployeeChatThreadViewModel = viewModel()
) {
    // Each new state emitted by the view model triggers a recomposition of this screen.
    val state by viewModel.uiState.collectAsState()
    // Held with plain remember, so the flag lasts only as long as this composition.
    var showProfile by remember { mutableStateOf(false) }

    // Keyed on conversationId, so loadInitial runs again only when the id changes, not on every
    // recomposition.
    LaunchedEffect(conversationId) {
        viewModel.loadInitial(conversationId)
    }

    // Uses the same key, so a new conversationId disposes the old effect (stopPolling) before
    // polling starts again. Leaving the screen also stops polling.
    DisposableEffect(conversationId) {
        viewModel.startPolling()
        onDispose { viewModel.stopPolling() }
    }

    // The effects above are declared before this early return, so loading and polling stay active
    // while the profile is shown. The header, list and input bar are not composed in the meantime.
    if (showProfile) {
        TeamUserProfileScreen(
            userId = otherUser.id,
            fullName = otherUser.name,
            profilePicture = otherUser.profile_picture,
            role = otherUser.role,
            onBack = { showProfile = false }
        )
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)

            Box(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(lornetraOrangeLight)
                    .clickable { showProfile = true },
                contentAlignment = Alignment.Center
            ) {
                // A null, empty or whitespace-only file name counts as no picture, and the initial
                // letter is shown instead.
                val pictureFile = otherUser.profile_picture?.takeIf { it.isNotBlank() }
                // Only the relative path under the media folder is built here. Turning it into a
                // full URL is left to mediaUrl.
                val url = pictureFile?.let { RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it") }
                if (url != null) {
                    AsyncImage(model = url, contentDescription = "Profile picture", modifier = Modifier.size(40.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                } else {
                    // Takes the first character and uppercases it, so a name starting with "j"
                    // shows "J". A null name shows "?", while an empty name shows nothing.
                    Text(text = (otherUser.name ?: "?").take(1).uppercase(), color = lornetraOrange, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            // The weight gives this column the rest of the row width. Because clickable comes
            // before padding, the tap area includes the start padding.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { showProfile = true }
                    .padding(start = 12.dp)
            ) {
                Text(
                    text = otherUser.name ?: "Team Member",
                    color = lornetraDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Capitalises only the first character, so "manager" becomes "Manager". A null
                // role gives an empty label.
                val roleLabel = otherUser.role?.replaceFirstChar { it.uppercase() } ?: ""
                Text(text = roleLabel, color = lornetraGrayMid, fontSize = 11.sp)
            }
        }

        // The weight lets the message area take the leftover height, which keeps the send-error
        // line and the input bar at the bottom.
        Box(modifier = Modifier.fillMaxSize().weight(1f), contentAlignment = Alignment.TopStart) {
            // Branch order matters here. Loading hides any error, and the list appears only when
            // neither is set.
            when {
                state.isLoading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = lornetraOrange)
                    }
                }
                state.errorMessage != null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // The fallback is needed because state is a delegated property, so the
                        // null check above does not smart-cast errorMessage.
                        Text(text = state.errorMessage ?: "", color = lornetraDanger)
                    }
                }
                else -> {
                    // The boolean passed to deleteMessage picks the mode: false deletes for this
                    // user only, true deletes for everyone.
                    MessageList(
                        messages = state.messages,
                        myLastReadId = state.myLastReadId,
                        otherLastSeenAt = state.otherLastSeenAt,
                        onToggleReaction = viewModel::toggleReaction,
                        onDeleteForMe = { viewModel.deleteMessage(it, false) },
                        onDeleteForEveryone = { viewModel.deleteMessage(it, true) },
                        isTeamChat = true
                    )
                }
            }
        }

        state.sendError?.let {
            Text(text = it, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp), color = lornetraDanger, fontSize = 12.sp)
        }

        // Each callback clears the shown send error right after handing the content to the view
        // model, so an old failure message does not stay visible after a new send.
        ChatInputBar(
            isUploading = state.isUploading,
            placeholder = "Message ${otherUser.name ?: "team member"}...",
            onSendText = { text ->
                viewModel.sendText(text)
                viewModel.clearSendError()
            },
            onSendFile = { file, mime ->
                viewModel.sendFile(file, mime)
                viewModel.clearSendError()
            },
            onSendVoice = { file, duration ->
                viewModel.sendVoice(file, duration)
                viewModel.clearSendError()
            }
        )
    }
}
