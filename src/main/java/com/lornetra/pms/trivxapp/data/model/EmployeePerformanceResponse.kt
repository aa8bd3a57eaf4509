/*
 * Wraps success with optional message, period text and performance stats.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeePerformanceResponse(
    val success: Boolean,
    val message: String? = null,
    val period: String? = null,
    val stats: EmployeePerformanceStats? = null
)
