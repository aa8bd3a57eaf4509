/*
 * State of one chat thread screen: load status and error, the messages, and send and upload flags
 * sharing one error.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import com.lornetra.pms.trivxapp.data.model.ChatMessageItem

data class AdminSupportChatThreadUiState(
    val isLoading: Boolean = true,
    val messages: List<ChatMessageItem> = emptyList(),
    val errorMessage: String? = null,
    val isSending: Boolean = false,
    val sendError: String? = null,
    val isUploading: Boolean = false
)
