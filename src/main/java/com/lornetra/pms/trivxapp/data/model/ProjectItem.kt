/*
 * Summarises a project with milestone counts and a progress percent, all non-nullable integers.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectItem(
    val id: Int,
    val name: String?,
    val status: String?,
    val due_date: String?,
    val milestones_done: Int,
    val milestones_total: Int,
    val progress_percent: Int
)
