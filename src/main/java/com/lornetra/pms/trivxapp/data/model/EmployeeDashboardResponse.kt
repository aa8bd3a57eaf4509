/*
 * Holds the employee dashboard result: a success flag, two permission flags and optional wallet,
 * task, leave and salary summaries.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeeDashboardResponse(
    val success: Boolean,
    val message: String? = null,
    val has_support_chat_permission: Boolean = false,
    val is_project_manager: Boolean = false,
    val wallet: WalletSummary? = null,
    val tasks: EmployeeTasksSummary? = null,
    val leaves: EmployeeLeavesSummary? = null,
    val salary: EmployeeSalaryPlanSummary? = null
)
