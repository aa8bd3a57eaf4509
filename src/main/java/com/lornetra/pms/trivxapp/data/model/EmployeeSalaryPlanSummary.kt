/*
 * Summarizes a salary plan with no defaults; only total_amount is non-null.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeeSalaryPlanSummary(
    val plan_name: String?,
    val total_amount: Double,
    val next_due_date: String?,
    val frequency: String?
)
