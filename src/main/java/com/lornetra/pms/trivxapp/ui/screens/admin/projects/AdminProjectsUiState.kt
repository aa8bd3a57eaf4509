package com.lornetra.pms.trivxapp.ui.screens.admin.projects

import com.lornetra.pms.trivxapp.data.model.AdminProjectItem

/** UI state for Admin Projects List screen */
data class AdminProjectsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val projects: List<AdminProjectItem> = emptyList(),
    val errorMessage: String? = null,
)
