/*
 * Immutable snapshot of one chat thread, starting in the loading state with no messages; each
 * change produces a copy with only some fields altered.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.ChatMessageItem

data class EmployeeChatThreadUiState(
    val isLoading: Boolean = true,
    val messages: List<ChatMessageItem> = emptyList(),
    val errorMessage: String? = null,
    val isSending: Boolean = false,
    val sendError: String? = null,
    val isUploading: Boolean = false,
    val myLastReadId: Int = 0,
    val otherLastSeenAt: String? = null
)
