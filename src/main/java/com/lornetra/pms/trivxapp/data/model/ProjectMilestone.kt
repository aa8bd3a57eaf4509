/*
 * Holds one milestone with nullable text fields, task counts and a progress percentage.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectMilestone(
    val id: Int,
    val title: String?,
    val status: String?,
    val due_date: String?,
    val task_total: Int,
    val task_done: Int,
    val progress_percent: Int
)
