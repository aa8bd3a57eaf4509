/*
 * Immutable snapshot of the admin task screen that holders replace through copy with changed
 * fields.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.tasks

import com.lornetra.pms.trivxapp.data.model.AdminEmployeeItem
import com.lornetra.pms.trivxapp.data.model.AdminTaskCounts
import com.lornetra.pms.trivxapp.data.model.AdminTaskItem

/**
 * Defaults describe a loading screen with no data yet.
 */
data class AdminTasksUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val counts: AdminTaskCounts = AdminTaskCounts(),
    val tasks: List<AdminTaskItem> = emptyList(),
    val errorMessage: String? = null,
    val employees: List<AdminEmployeeItem> = emptyList(),
    val employeeFilter: Int? = null  // null = all employees
)
