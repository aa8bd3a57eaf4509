/*
 * Bundles a success flag with optional message, project, milestones and files, each defaulting to
 * null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val project: ProjectDetailInfo? = null,
    val milestones: List<ProjectMilestone>? = null,
    val files: List<ProjectFile>? = null
)
