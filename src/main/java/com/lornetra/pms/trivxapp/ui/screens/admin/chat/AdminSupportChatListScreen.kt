/*
 * Shows an admin's support conversations and lets the admin open one or start a new one with a
 * chosen client. The main screen reads state from AdminSupportChatListViewModel, asks it to load
 * once, and keeps it polling while the screen is composed. Whenever a conversation is held in the
 * local `selected` state, the screen's whole content is replaced by the thread screen. The list
 * shows loading, error, empty or filled content, checked in that order. ClientPicker draws over
 * the list while the view model marks it open, and a started conversation is turned into a local
 * item so its thread opens straight away.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.AdminClientItem
import com.lornetra.pms.trivxapp.data.model.SupportConversationItem
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.screens.chat.formatMessageTime
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraBg
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight

// Admin list of support conversations with a client picker for starting new ones.
// [startWithPicker] opens the picker on first load; [showAddButton] shows the
// "New conversation" button above the list.
@Composable
fun AdminSupportChatListScreen(
    startWithPicker: Boolean = false,
    showAddButton: Boolean = true,
    viewModel: AdminSupportChatListViewModel = viewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new state object, so
    // every branch below reads the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Null means the list is shown, and a non-null item means its thread is shown. Plain remember
    // is used, so the open thread is not restored if the activity is recreated.
    var selected by remember { mutableStateOf<SupportConversationItem?>(null) }

    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // recomposition. openPicker is called right after loadInitial returns, and the view model
    // decides how their loads interleave.
    LaunchedEffect(Unit) {
        viewModel.loadInitial()
        if (startWithPicker) viewModel.openPicker()
    }
    // Polls the list (and the support unread badge) while this screen is shown.
    DisposableEffect(Unit) {
        // These effects are called before the thread branch returns, so they stay in composition
        // while a thread is open and polling keeps running behind it.
        viewModel.startPolling()
        // onDispose stops polling when the screen leaves composition, so a timer does not outlive
        // the screen.
        onDispose { viewModel.stopPolling() }
    }

    // Opening a thread replaces the conversation list (and picker) with the
    // thread view; going back reloads the list.
    if (selected != null) {
        // `selected` is a delegated var and cannot be smart-cast, so it is copied once here. The
        // null check just above makes the `!!` hold.
        val target = selected!!
        AdminSupportChatThreadScreen(
            conversationId = target.support_conversation_id,
            clientName = target.client_name,
            clientProfilePicture = target.client_profile_picture,
            onBack = {
                selected = null
                viewModel.loadInitial()
            },
        )
        // Returning early skips the list and the picker, so only the thread is drawn until onBack
        // clears `selected`.
        return
    }

    // The Box lets the picker overlay stack on top of the pull-to-refresh list.
    Box(modifier = Modifier.fillMaxSize()) {
        LornetraPullToRefresh(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.refresh() },
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The button is placed as a list item, so it scrolls away with the conversations
                // instead of staying fixed.
                if (showAddButton) {
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            RoundIconButton(
                                icon = Icons.Filled.Add,
                                contentDescription = "New conversation",
                                onClick = { viewModel.openPicker() },
                            )
                        }
                    }
                }

                // While loading, only an empty item is emitted and no spinner is drawn inside the
                // list.
                if (uiState.isLoading) {
                    item {}
                } else if (uiState.errorMessage != null) {
                    // An error wins over both the empty text and any conversations still in state.
                    // The `?: ""` only satisfies the type, because this branch already checked for
                    // non-null.
                    item {
                        Text(
                            text = uiState.errorMessage ?: "",
                            color = lornetraDanger,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                } else if (uiState.conversations.isEmpty()) {
                    item {
                        EmptyStateText("No admin conversations yet.")
                    }
                } else {
                    // Keying by conversation id lets rows keep their identity when polling
                    // reorders the list. A duplicate id in the list would make LazyColumn throw.
                    items(uiState.conversations, key = { it.support_conversation_id }) { convo ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { selected = convo },
                        ) {
                            // Tapping stores the item, and on the next recomposition the early
                            // thread branch takes over.
                            SupportConversationRow(convo = convo)
                        }
                    }
                }
            }
        }

        // The picker is drawn after the list inside the same Box, so it covers the list with its
        // own background.
        if (uiState.isPickerOpen) {
            // In the start callback, each field prefers the server's client and falls back to the
            // tapped client. For example, if startedClient is null or its name is null,
            // client.name is used. The message fields start empty and the unread count starts at
            // zero.
            ClientPicker(
                isLoading = uiState.isPickerLoading,
                clients = uiState.pickerClients,
                errorMessage = uiState.pickerError,
                isStarting = uiState.isStarting,
                onClose = { viewModel.closePicker() },
                onPick = { client ->
                    viewModel.startConversation(client) { convId, startedClient ->
                        selected = SupportConversationItem(
                            support_conversation_id = convId,
                            client_id = startedClient?.id ?: client.id,
                            client_name = startedClient?.name ?: client.name,
                            client_profile_picture = startedClient?.profile_picture ?: client.profile_picture,
                            last_message = null,
                            last_sender_id = null,
                            last_sent_at = null,
                            unread_count = 0,
                        )
                    }
                },
            )
        }
    }
}

// Full-screen overlay for choosing a client to start a conversation with.
@Composable
private fun ClientPicker(
    isLoading: Boolean,
    clients: List<AdminClientItem>,
    errorMessage: String?,
    isStarting: Boolean,
    onClose: () -> Unit,
    onPick: (AdminClientItem) -> Unit,
) {
    // A header row with the title and close button sits above one body, chosen by state.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(lornetraBg),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Message a Client",
                color = lornetraDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            RoundIconButton(
                icon = Icons.Filled.Close,
                contentDescription = "Close",
                onClick = onClose,
            )
        }
        when {
            // Loading is checked first, then the error, then an empty list, so a stale client list
            // never shows under a spinner or an error.
            isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = lornetraOrange) }
            errorMessage != null -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { Text(errorMessage, color = lornetraDanger) }
            clients.isEmpty() -> EmptyStateText("No clients found.")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Clients are keyed by id, so every id must be unique within the list.
                items(clients, key = { it.id }) { client ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { if (!isStarting) onPick(client) },
                    ) {
                        ClientPickerRowContent(client)
                    }
                }
            }
        }
    }
}

// Row with the client's avatar, name, last message, time and unread badge.
@Composable
private fun SupportConversationRow(
    convo: SupportConversationItem,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(lornetraOrangeLight),
            contentAlignment = Alignment.Center,
        ) {
            // Null and blank picture names are treated alike and fall through to the initial
            // letter.
            val pictureName = convo.client_profile_picture?.takeIf { it.isNotBlank() }
            val pictureUrl = pictureName?.let {
                // The stored value is a file name that gets appended to a fixed media path.
                // mediaUrl builds the full address from that path.
                RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it")
            }
            if (pictureUrl != null) {
                AsyncImage(
                    model = pictureUrl,
                    contentDescription = "Profile picture",
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // For example, a name of "client" shows "C" and a null name shows "?". An empty
                // name gives an empty initial, because take(1) of "" is "".
                val name = convo.client_name ?: "?"
                Text(
                    text = name.take(1).uppercase(),
                    color = lornetraOrange,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
        ) {
            Text(
                text = convo.client_name ?: "Client",
                color = lornetraDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            // A blank last message is treated the same as none, and only a single line is shown.
            Text(
                text = convo.last_message?.takeIf { it.isNotBlank() } ?: "No messages yet",
                color = lornetraGrayMid,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }

        Column(
            horizontalAlignment = Alignment.End,
        ) {
            // last_sent_at may be null, because new conversations are built with it unset, and it
            // is passed on to formatMessageTime as is.
            Text(
                text = formatMessageTime(convo.last_sent_at),
                color = lornetraGrayMid,
                fontSize = 10.sp,
            )
            // The badge appears only for a positive count and shows the full number inside a fixed
            // 18dp circle.
            if (convo.unread_count > 0) {
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .background(lornetraOrange, CircleShape)
                        .size(18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = convo.unread_count.toString(),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
