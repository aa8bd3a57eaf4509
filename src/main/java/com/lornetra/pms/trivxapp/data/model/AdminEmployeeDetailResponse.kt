/*
 * Bundles an employee record with wallet and salary summaries; every field but success defaults to
 * null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminEmployeeDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val employee: AdminEmployeeDetail? = null,
    val wallet: WalletSummary? = null,
    val salary: AdminEmployeeSalary? = null
)
