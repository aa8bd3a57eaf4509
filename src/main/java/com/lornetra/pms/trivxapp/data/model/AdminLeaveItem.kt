/*
 * Holds one leave record for admin review, with the employee, date range, reason, salary effect,
 * status and decision note; every field except the two ids may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminLeaveItem(
    val id: Int,
    val employee_id: Int,
    val employee_name: String?,
    val employee_profile_picture: String?,
    val start_date: String?,
    val end_date: String?,
    val reason: String?,
    val salary_effect: String?,
    val status: String?,
    val decision_note: String?,
    val created_at: String?
)
