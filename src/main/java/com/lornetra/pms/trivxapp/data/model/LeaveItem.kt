/*
 * Describes one leave entry. Only id is required, and every other field may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class LeaveItem(
    val id: Int,
    val start_date: String?,
    val end_date: String?,
    val reason: String?,
    val status: String?,
    val decision_note: String?,
    val created_at: String?
)
