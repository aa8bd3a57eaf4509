/*
 * Wraps a success flag with an optional message, stats and project list, each defaulting to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectsListResponse(
    val success: Boolean,
    val message: String? = null,
    val stats: ProjectsStats? = null,
    val projects: List<ProjectListItem>? = null
)
