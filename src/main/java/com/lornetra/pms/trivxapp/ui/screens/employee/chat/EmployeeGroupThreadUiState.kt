package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.GroupMessageItem

/** One group thread: its messages, the message being replied to, and the send state. */
data class EmployeeGroupThreadUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val messages: List<GroupMessageItem> = emptyList(),
    val replyTarget: GroupMessageItem? = null,
    val isSending: Boolean = false,
    val sendError: String? = null,
    val isUploading: Boolean = false,
)
