package com.lornetra.pms.trivxapp.data.model

// ==========================================
// Salary Slips Models
// ==========================================
data class SalarySlipItem(
    val id: Int,
    val slip_date: String?,
    val total_amount: Double,
    val paid_amount: Double,
    val status: String?,
    val error_message: String?,
    val plan_name: String?
)
