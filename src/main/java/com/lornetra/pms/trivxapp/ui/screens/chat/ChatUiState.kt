/*
 * Holds immutable chat screen state, with separate flags for loading, sending and uploading, and
 * separate errors for loading and sending.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import com.lornetra.pms.trivxapp.data.model.ChatMessageItem

data class ChatUiState(
    val isLoading: Boolean = true,
    val messages: List<ChatMessageItem> = emptyList(),
    val errorMessage: String? = null,
    val isSending: Boolean = false,
    val sendError: String? = null,
    // Upload in progress, tracked separately from `isSending`.
    val isUploading: Boolean = false
)
