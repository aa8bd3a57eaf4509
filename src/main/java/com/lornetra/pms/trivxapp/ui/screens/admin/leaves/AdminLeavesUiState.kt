/*
 * Screen state for the admin leave list: load and refresh flags, pending count, leave items, a
 * load error, and the in-progress action id with its error.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.leaves

import com.lornetra.pms.trivxapp.data.model.AdminLeaveItem

data class AdminLeavesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val pendingCount: Int = 0,
    val leaves: List<AdminLeaveItem> = emptyList(),
    val errorMessage: String? = null,
    val processingId: Int? = null,
    val actionError: String? = null
)
