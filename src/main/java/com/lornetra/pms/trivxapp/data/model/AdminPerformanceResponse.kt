package com.lornetra.pms.trivxapp.data.model

/* ---------- ADMIN PERFORMANCE ---------- */
data class AdminPerformanceResponse(
    val success: Boolean,
    val message: String? = null,
    val period: String? = null,
    val employees: List<AdminEmployeePerformanceItem>? = null,
)
