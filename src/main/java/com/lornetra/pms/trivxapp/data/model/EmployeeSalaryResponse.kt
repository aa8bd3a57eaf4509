package com.lornetra.pms.trivxapp.data.model

/** Response carrying the employee's salary plan and slips */
data class EmployeeSalaryResponse(
    val success: Boolean,
    val message: String? = null,
    val plan: SalaryPlanDetail? = null,
    val slips: List<SalarySlipItem>? = null
)
