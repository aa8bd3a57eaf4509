/*
 * Holds the employee task screen's state; isLoading starts true, so it reads as loading until the
 * view model clears it.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.tasks

import com.lornetra.pms.trivxapp.data.model.EmployeeTaskItem

data class EmployeeTasksUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val tasks: List<EmployeeTaskItem> = emptyList(),
    val errorMessage: String? = null
)
