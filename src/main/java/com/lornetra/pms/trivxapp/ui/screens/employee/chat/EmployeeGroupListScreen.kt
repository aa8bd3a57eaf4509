/*
 * Shows the caller's group chats as a pull-to-refresh list and swaps in a group's thread when one
 * is tapped. The screen reads EmployeeGroupListViewModel's state flow and asks it to load once on
 * entry, to refresh on pull, and to load again on return from a thread. The open group is local UI
 * state: while it is set, only the thread is composed. Each row builds its last-message preview,
 * time and unread badge from a GroupListItem.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.GroupListItem
import com.lornetra.pms.trivxapp.ui.screens.chat.formatMessageTime
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateCard
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange

/** The caller's groups, latest activity first; a group opens its thread in place of the list. */
@Composable
fun EmployeeGroupListScreen(viewModel: EmployeeGroupListViewModel = viewModel()) {
    // The screen recomposes on every new state the view model emits.
    val uiState by viewModel.uiState.collectAsState()
    // Null shows the list. A group shows its thread instead of the list.
    var selectedGroup by remember { mutableStateOf<GroupListItem?>(null) }

    // This call sits above the branch below, so it stays composed while a thread is open and does
    // not run again on return. That is why onBack calls loadInitial itself.
    LaunchedEffect(Unit) { viewModel.loadInitial() }

    // Copying the delegated state into a local val lets the null check smart-cast it.
    val openGroup = selectedGroup
    if (openGroup != null) {
        EmployeeGroupThreadScreen(
            groupId = openGroup.id,
            groupName = openGroup.name ?: "Group",
            onBack = {
                selectedGroup = null
                viewModel.loadInitial() // refresh unread counts and last messages
            },
        )
        // While a thread is open, the list and its pull-to-refresh are not composed at all.
        return
    }

    // The pull indicator follows isRefreshing, which the view model sets only around refresh(),
    // not around the initial load.
    LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::refresh) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Loading wins over an error, and an error wins over an empty list. The groups show
            // only when none of these holds.
            when {
                uiState.isLoading -> item { LoadingStateCard() }
                uiState.errorMessage != null -> item {
                    Text(uiState.errorMessage ?: "", modifier = Modifier.padding(top = 12.dp), color = lornetraDanger)
                }
                // Group ids serve as keys and must be unique in the list.
                uiState.groups.isEmpty() -> item { EmptyStateCard("No groups yet.") }
                else -> items(uiState.groups, key = { it.id }) { group ->
                    GroupRow(group, onClick = { selectedGroup = group })
                }
            }
        }
    }
}

/**
 * One group in the list: its avatar, name, a one-line preview of the last message, the time of the
 * last message, and an unread badge.
 */
@Composable
private fun GroupRow(group: GroupListItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No picture is passed, so a group's avatar is always built from its name.
        SmallAvatar(null, group.name, 44.dp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(group.name ?: "Group", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // System lines ("Adam added Lina") stand alone; others are prefixed with the sender.
            val last = group.last_message?.takeIf { it.isNotBlank() }
            // With no last message, the member count is shown, for example "5 members". A system
            // line or one with no known sender is shown bare. Otherwise the sender is prefixed, as
            // in "Lina: on my way".
            val preview = when {
                last == null -> "${group.member_count} members"
                group.last_is_system || group.last_sender_name == null -> last
                else -> "${group.last_sender_name}: $last"
            }
            // The preview is cut to a single line.
            Text(preview, color = lornetraGrayMid, fontSize = 12.sp, maxLines = 1)
        }
        Column(horizontalAlignment = Alignment.End) {
            // A group with no last_sent_at shows an empty time, because formatMessageTime gives ""
            // for null.
            Text(formatMessageTime(group.last_sent_at), color = lornetraGrayMid, fontSize = 10.sp)
            // The badge appears only for a positive count, in a fixed 18dp circle.
            if (group.unread_count > 0) {
                Box(
                    modifier = Modifier.padding(top = 4.dp).background(lornetraOrange, CircleShape).size(18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(group.unread_count.toString(), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
