/*
 * Immutable state for a group list: initial-load and refresh flags, the loaded groups and an
 * optional error.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.GroupListItem

data class EmployeeGroupListUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val groups: List<GroupListItem> = emptyList(),
    val errorMessage: String? = null
)
