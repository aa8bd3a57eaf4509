/*
 * Immutable state for the employee salary screen: loading flags, salary plan, slips and an error
 * message.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.salary

import com.lornetra.pms.trivxapp.data.model.SalaryPlanDetail
import com.lornetra.pms.trivxapp.data.model.SalarySlipItem

/**
 * Starts loading, with no plan or slips.
 */
data class EmployeeSalaryUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val plan: SalaryPlanDetail? = null,
    val slips: List<SalarySlipItem> = emptyList(),
    val errorMessage: String? = null
)
