package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lornetra.pms.trivxapp.ui.screens.admin.chat.AdminSupportChatListScreen
import com.lornetra.pms.trivxapp.ui.theme.FilterChip
import com.lornetra.pms.trivxapp.ui.theme.employeeGroupUnread
import com.lornetra.pms.trivxapp.ui.theme.employeeTeamUnread

@Composable
fun EmployeeChatHomeScreen(
    hasSupportChatAccess: Boolean = false
) {
    // Tab indices shift with access: with support access 0 is Support, 1 Chats and 2 Groups;
    // without it, 0 is Chats and 1 Groups. The index is not reset when hasSupportChatAccess
    // changes, so the same number can then select a different tab.
    var selectedTab by remember { mutableIntStateOf(0) }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // ── Top chip tabs ─────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chip order and indices here must match the when branches below, or a chip will
            // highlight one tab while showing another's content.
            if (hasSupportChatAccess) {
                FilterChip(
                    label      = "Support",
                    selected   = selectedTab == 0,
                    onClick    = { selectedTab = 0 }
                )
                FilterChip(
                    label       = "Chats",
                    selected    = selectedTab == 1,
                    unreadCount = employeeTeamUnread.value,
                    onClick     = { selectedTab = 1 }
                )
                FilterChip(
                    label       = "Groups",
                    selected    = selectedTab == 2,
                    unreadCount = employeeGroupUnread.value,
                    onClick     = { selectedTab = 2 }
                )
            } else {
                FilterChip(
                    label       = "Chats",
                    selected    = selectedTab == 0,
                    unreadCount = employeeTeamUnread.value,
                    onClick     = { selectedTab = 0 }
                )
                FilterChip(
                    label       = "Groups",
                    selected    = selectedTab == 1,
                    unreadCount = employeeGroupUnread.value,
                    onClick     = { selectedTab = 1 }
                )
            }
        }

        // ── Content ───────────────────────────────────────────────────────────
        Column(modifier = Modifier.weight(1f)) {
            if (hasSupportChatAccess) {
                // Any index other than 0 or 1 falls to the group list, so 2 and anything larger
                // show Groups.
                when (selectedTab) {
                    0 -> AdminSupportChatListScreen(showAddButton = false)
                    1 -> EmployeeChatListScreen()
                    else -> EmployeeGroupListScreen()
                }
            } else {
                // Without support access, every index other than 0 shows Groups, including a
                // leftover 2.
                when (selectedTab) {
                    0 -> EmployeeChatListScreen()
                    else -> EmployeeGroupListScreen()
                }
            }
        }
    }
}
