package com.lornetra.pms.trivxapp.ui.screens.admin.chat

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lornetra.pms.trivxapp.ui.screens.employee.chat.EmployeeChatListScreen
import com.lornetra.pms.trivxapp.ui.screens.employee.chat.EmployeeGroupListScreen
import com.lornetra.pms.trivxapp.ui.theme.FilterChip
import com.lornetra.pms.trivxapp.ui.theme.adminSupportUnread
import com.lornetra.pms.trivxapp.ui.theme.employeeGroupUnread
import com.lornetra.pms.trivxapp.ui.theme.employeeTeamUnread

@Composable
fun AdminChatHomeScreen(
    startWithClientPicker: Boolean = false,
) {
    var selectedTab by remember { mutableIntStateOf(0) }

    Column(Modifier.fillMaxSize()) {
        // Tab switcher
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilterChip(
                "Support",
                selectedTab == 0,
                adminSupportUnread.value,
            ) { selectedTab = 0 }

            FilterChip(
                "Team",
                selectedTab == 1,
                employeeTeamUnread.value,
            ) { selectedTab = 1 }

            FilterChip(
                "Groups",
                selectedTab == 2,
                employeeGroupUnread.value,
            ) { selectedTab = 2 }
        }

        Column(Modifier.weight(1f)) {
            when (selectedTab) {
                0 -> AdminSupportChatListScreen(
                    startWithPicker = startWithClientPicker,
                )
                1 -> EmployeeChatListScreen()
                else -> EmployeeGroupListScreen()
            }
        }
    }
}
