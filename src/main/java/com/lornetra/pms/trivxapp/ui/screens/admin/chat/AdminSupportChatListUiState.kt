/*
 * Immutable screen state for the admin support conversation list, holding list loading, refresh
 * and error data plus a separate client picker for starting a new conversation.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import com.lornetra.pms.trivxapp.data.model.AdminClientItem
import com.lornetra.pms.trivxapp.data.model.SupportConversationItem

/**
 * Defaults describe a fresh screen: isLoading starts true with no conversations or error, while
 * the picker starts closed, empty and not loading.
 */
data class AdminSupportChatListUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val conversations: List<SupportConversationItem> = emptyList(),
    val errorMessage: String? = null,
    /** Client picker for starting a new conversation. */
    val isPickerOpen: Boolean = false,
    val isPickerLoading: Boolean = false,
    val pickerClients: List<AdminClientItem> = emptyList(),
    val pickerError: String? = null,
    val isStarting: Boolean = false,
)
