/*
 * Holds one employee's attendance counts; the percentage is a stored field, not computed here from
 * the day counts.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminEmployeePerformanceItem(
    val employee_id: Int,
    val employee_name: String?,
    val profile_picture: String?,
    val present_days: Int,
    val absent_days: Int,
    val expected_working_days: Int,
    val attendance_percentage: Double
)
