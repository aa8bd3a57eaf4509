/*
 * Holds an average attendance percentage and an employee count, each zero when absent.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminPerformanceHighlight(
    val avg_attendance_percentage: Double = 0.0,
    val employee_count: Int = 0,
)
