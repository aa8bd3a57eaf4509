/*
 * Holds all data the employee dashboard shows as one immutable snapshot, with each summary left
 * null until it arrives.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.dashboard

import com.lornetra.pms.trivxapp.data.model.EmployeeLeavesSummary
import com.lornetra.pms.trivxapp.data.model.EmployeePerformanceStats
import com.lornetra.pms.trivxapp.data.model.EmployeeSalaryPlanSummary
import com.lornetra.pms.trivxapp.data.model.EmployeeTasksSummary
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.data.model.WalletSummary

/**
 * The defaults describe the state before anything arrives: isLoading starts true so the first
 * frame can show progress, no access flags are granted, and no error is set.
 */
data class EmployeeDashboardUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val user: User? = null,
    val wallet: WalletSummary? = null,
    val tasks: EmployeeTasksSummary? = null,
    val leaves: EmployeeLeavesSummary? = null,
    val salary: EmployeeSalaryPlanSummary? = null,
    val performance: EmployeePerformanceStats? = null,
    val hasSupportChatAccess: Boolean = false,
    val isProjectManager: Boolean = false,
    val errorMessage: String? = null,
    val loggedOut: Boolean = false
)
