package com.lornetra.pms.trivxapp.data.model

/**
 * Pairs a success flag with optional project info, milestones and files, each defaulting to null.
 */
data class AdminProjectDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val project: AdminProjectDetailInfo? = null,
    val milestones: List<ProjectMilestone>? = null,
    val files: List<ProjectFile>? = null,
)
