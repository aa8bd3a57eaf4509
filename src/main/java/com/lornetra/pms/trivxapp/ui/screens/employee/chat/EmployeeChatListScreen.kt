/*
 * Renders the team chat list and switches in place to a single conversation thread. Screen state
 * comes from EmployeeChatListViewModel through uiState, and two remembered selection values (a
 * conversation id and the other user) decide which view is shown. Clearing those values on back
 * returns to the list and reloads it. While the list is on screen the view model polls, and a
 * full-screen picker can be laid over it to start a conversation; the picker's callback fills the
 * same two selection values. Conversation rows use the shared Avatar, which shows a profile image
 * or an initial.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.TeamConversationItem
import com.lornetra.pms.trivxapp.data.model.TeamUserItem
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.screens.chat.formatMessageTime
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateCard
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraBg
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight

/**
 * Employee (team) chat list. A "new conversation" picker lets you pick a
 * team user and start a conversation with them.
 */
@Composable
fun EmployeeChatListScreen(viewModel: EmployeeChatListViewModel = viewModel()) {
    // Collected state drives every branch below, so any view model update recomposes the list, the
    // picker overlay and their loading or error text.
    val uiState by viewModel.uiState.collectAsState()
    // Kept with remember, so the selection survives recomposition but not leaving the composition;
    // null means the list is shown.
    var selectedConversationId by remember { mutableStateOf<Int?>(null) }
    var selectedUser by remember { mutableStateOf<TeamUserItem?>(null) }

    // Keyed on Unit, so this runs only when the composable enters the composition, not on each
    // recomposition. It stays composed while a thread is open, so it does not run again on back,
    // which is why onBack calls loadInitial itself.
    LaunchedEffect(Unit) { viewModel.loadInitial() }

    // Copied into locals so the null checks below can smart-cast; delegated state properties
    // cannot be smart-cast directly.
    val openConversationId = selectedConversationId
    val openUser = selectedUser
    // The thread opens only when both values are set; a tapped row and the start callback always
    // set them together.
    if (openConversationId != null && openUser != null) {
        EmployeeChatThreadScreen(
            conversationId = openConversationId,
            otherUser = openUser,
            onBack = {
                selectedConversationId = null
                selectedUser = null
                viewModel.loadInitial() // refresh conversation list
            },
        )
        // Nothing after this return is composed, so the list and picker overlay are left off
        // screen until onBack clears the selection.
        return
    }

    // Polls the list while it shows; opening a thread stops it and coming back starts it again.
    DisposableEffect(Unit) {
        // Each entry into composition calls startPolling once, and onDispose pairs it with exactly
        // one stopPolling.
        viewModel.startPolling()
        onDispose { viewModel.stopPolling() }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LornetraPullToRefresh(
            isRefreshing = uiState.isRefreshing,
            onRefresh = viewModel::refresh,
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The first item is always the new-conversation button, so it shows above the
                // loading, error, empty and list states alike.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        RoundIconButton(
                            icon = Icons.Filled.Add,
                            contentDescription = "New conversation",
                            onClick = viewModel::openPicker,
                        )
                    }
                }
                when {
                    // Branches are checked in order: loading wins over an error, and an error
                    // hides any conversations already held in state.
                    uiState.isLoading -> item { LoadingStateCard() }
                    // The ?: fallback only satisfies the String type, because the delegated
                    // uiState cannot be smart-cast; this branch is reached only when errorMessage
                    // is non-null.
                    uiState.errorMessage != null -> item {
                        Text(
                            text = uiState.errorMessage ?: "",
                            modifier = Modifier.padding(top = 12.dp),
                            color = lornetraDanger,
                        )
                    }
                    // The empty card appears only when loading is done and there is no error.
                    uiState.conversations.isEmpty() -> item { EmptyStateCard() }
                    else -> items(uiState.conversations, key = { it.conversation_id }) { convo ->
                        ConversationRow(convo) {
                            // Both selection values are set in the same click handler, so the next
                            // recomposition sees them together and opens the thread.
                            selectedConversationId = convo.conversation_id
                            // Positional arguments built from the row's fields, so they must
                            // follow TeamUserItem's parameter order; name, picture and role are
                            // passed as they are, nulls included.
                            selectedUser = TeamUserItem(convo.other_user_id, convo.other_user_name, convo.other_user_profile_picture, convo.other_user_role)
                        }
                    }
                }
            }
        }

        // "New conversation" user picker — full-screen overlay (openPicker ->
        // pick a team user -> start conversation -> open chat).
        if (uiState.isPickerOpen) {
            // Drawn after the pull-to-refresh content inside the same Box, so it sits on top and
            // covers the list.
            TeamUserPicker(
                isLoading = uiState.isPickerLoading,
                users = uiState.pickerUsers,
                errorMessage = uiState.pickerError,
                isStarting = uiState.isStarting,
                onClose = viewModel::closePicker,
                onPick = { user ->
                    viewModel.startConversation(user) { conversationId, otherUser ->
                        selectedConversationId = conversationId
                        // Setting these from the start callback opens the thread on the next
                        // recomposition, through the same check a tapped row uses.
                        selectedUser = otherUser
                    }
                },
            )
        }
    }
}

/**
 * One list row: avatar, name with a fallback label, a one-line preview of the last message, send
 * time, and an orange badge when there are unread messages.
 */
@Composable
private fun ConversationRow(convo: TeamConversationItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(name = convo.other_user_name, pictureFile = convo.other_user_profile_picture, size = 44.dp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            // A null name shows "Team Member", while Avatar gets the raw name and falls back to
            // "?" for its initial.
            Text(convo.other_user_name ?: "Team Member", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // A null or blank last message shows "No messages yet"; for example, a message of only
            // spaces counts as blank.
            Text(
                convo.last_message?.takeIf { it.isNotBlank() } ?: "No messages yet",
                color = lornetraGrayMid,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(formatMessageTime(convo.last_sent_at), color = lornetraGrayMid, fontSize = 10.sp)
            // The badge shows only for a count above zero; the number is drawn as 9 sp text inside
            // a fixed 18 dp circle, whatever its length.
            if (convo.unread_count > 0) {
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .background(lornetraOrange, CircleShape)
                        .size(18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(convo.unread_count.toString(), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Full-screen picker that holds no state of its own: it reports close and pick through callbacks
 * and takes its loading, error and starting flags from the caller.
 */
@Composable
private fun TeamUserPicker(
    isLoading: Boolean,
    users: List<TeamUserItem>,
    errorMessage: String?,
    isStarting: Boolean,
    onClose: () -> Unit,
    onPick: (TeamUserItem) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(lornetraBg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("New Conversation", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            RoundIconButton(icon = Icons.Filled.Close, contentDescription = "Close", onClick = onClose)
        }
        when {
            // Same order as the list: loading first, then error, then empty, then the users.
            isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
            errorMessage != null -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(errorMessage, color = lornetraDanger)
            }
            // The empty text appears only after loading finishes without an error and returns no
            // users.
            users.isEmpty() -> EmptyStateText("No other team members found.")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are keyed by user id, and every row gets enabled = false while isStarting
                // is true.
                items(users, key = { it.id }) { user ->
                    TeamUserItemRow(
                        user = user,
                        enabled = !isStarting,
                        onPick = onPick,
                    )
                }
            }
        }
    }
}

/**
 * Circular avatar, visible across the module because it is internal. It shows a remote profile
 * picture when a file name is given, and otherwise the first letter of the name.
 */
@Composable
internal fun Avatar(name: String?, pictureFile: String?, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(lornetraOrangeLight),
        contentAlignment = Alignment.Center,
    ) {
        // A null or blank file name gives no URL. Otherwise the name is appended to the fixed
        // profile_pictures path and passed to RetrofitClient.mediaUrl; for example, "a.png"
        // becomes mediaUrl("shared/assets/media/profile_pictures/a.png").
        val imageUrl = pictureFile?.takeIf { it.isNotBlank() }
            ?.let { RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/" + it) }
        // When there is no URL, the text initial is drawn instead, on the light orange circle
        // background.
        if (imageUrl != null) {
            AsyncImage(
                model = imageUrl,
                contentDescription = "Profile picture",
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The initial is the first character uppercased, so "alex" gives "A". A null name
            // gives "?", and an empty name gives empty text.
            Text(
                text = (name ?: "?").take(1).uppercase(),
                color = lornetraOrange,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
