/*
 * Holds one project row: nullable text fields plus milestone counts and a progress percentage.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectListItem(
    val id: Int,
    val name: String?,
    val status: String?,
    val due_date: String?,
    val manager_name: String?,
    val milestones_done: Int,
    val milestones_total: Int,
    val progress_percent: Int
)
