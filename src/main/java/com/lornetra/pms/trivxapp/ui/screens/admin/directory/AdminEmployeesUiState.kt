/*
 * Screen state for the admin employee list, shaped like the client state, with isLoading true by
 * default.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.directory

import com.lornetra.pms.trivxapp.data.model.AdminEmployeeItem

data class AdminEmployeesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val employees: List<AdminEmployeeItem> = emptyList(),
    val errorMessage: String? = null
)
