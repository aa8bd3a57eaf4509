/*
 * Immutable state for the employee chat list screen, holding the conversation list with its
 * loading, refresh and error status, plus separate status for the user picker.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.TeamConversationItem
import com.lornetra.pms.trivxapp.data.model.TeamUserItem

/**
 * A default instance starts with isLoading true and no conversations, so the initial state is a
 * first load in progress; picker errors and loading never touch the list's.
 */
data class EmployeeChatListUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val conversations: List<TeamConversationItem> = emptyList(),
    val errorMessage: String? = null,
    /** User picker for starting a new conversation. */
    val isPickerOpen: Boolean = false,
    val isPickerLoading: Boolean = false,
    val pickerUsers: List<TeamUserItem> = emptyList(),
    val pickerError: String? = null,
    val isStarting: Boolean = false
)
