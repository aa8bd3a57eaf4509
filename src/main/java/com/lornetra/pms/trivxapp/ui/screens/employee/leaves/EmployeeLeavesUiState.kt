/*
 * Immutable state for the employee leaves screen, covering loading, leave data, and the outcome of
 * submitting a leave.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.leaves

import com.lornetra.pms.trivxapp.data.model.LeaveItem
import com.lornetra.pms.trivxapp.data.model.LeavesStats

/**
 * Defaults start in the loading state, with empty stats and list and no messages.
 */
data class EmployeeLeavesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val stats: LeavesStats = LeavesStats(),
    val leaves: List<LeaveItem> = emptyList(),
    val errorMessage: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val submitSuccess: String? = null
)
