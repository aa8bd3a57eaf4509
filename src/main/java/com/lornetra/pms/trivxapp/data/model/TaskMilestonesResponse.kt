/*
 * Wraps a success flag with an optional message and milestone list.
 */
package com.lornetra.pms.trivxapp.data.model

data class TaskMilestonesResponse(
    val success: Boolean,
    val message: String? = null,
    val milestones: List<TaskMilestoneItem>? = null
)
