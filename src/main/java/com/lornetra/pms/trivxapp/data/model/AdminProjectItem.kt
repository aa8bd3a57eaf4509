/*
 * One project list row: the detail header fields plus milestone_total, milestone_done and
 * progress_percent, all non-null Ints with no defaults.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminProjectItem(
    val id: Int,
    val name: String?,
    val status: String?,
    val due_date: String?,
    val client_id: Int,
    val client_name: String?,
    val manager_name: String?,
    val milestone_total: Int,
    val milestone_done: Int,
    val progress_percent: Int,
)
