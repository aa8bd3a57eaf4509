/*
 * Holds what the admin performance screen shows: a loading flag, a pull-to-refresh flag, the
 * employee list and an optional error message.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.performance

import com.lornetra.pms.trivxapp.data.model.AdminEmployeePerformanceItem

data class AdminPerformanceUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val employees: List<AdminEmployeePerformanceItem> = emptyList(),
    val errorMessage: String? = null,
)
