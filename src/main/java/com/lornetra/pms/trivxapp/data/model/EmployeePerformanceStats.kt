/*
 * Holds attendance counts by day type, work-hour averages and totals, and an attendance
 * percentage; every field defaults to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeePerformanceStats(
    val total_days: Int = 0,
    val present_days: Int = 0,
    val absent_days: Int = 0,
    val half_days: Int = 0,
    val late_days: Int = 0,
    val very_late_days: Int = 0,
    val avg_work_hours: Double = 0.0,
    val total_work_hours: Double = 0.0,
    val expected_working_days: Int = 0,
    val attendance_percentage: Double = 0.0
)
