package com.lornetra.pms.trivxapp.ui.screens.updates

import com.lornetra.pms.trivxapp.data.model.UpdateListItem

// Consolidated UI state for the updates list screen
data class UpdatesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val unreadCount: Int = 0,
    val updates: List<UpdateListItem> = emptyList(),
    val errorMessage: String? = null
)
