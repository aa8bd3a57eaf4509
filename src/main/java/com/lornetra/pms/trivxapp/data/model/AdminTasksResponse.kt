/*
 * Task list reply pairing a success flag with optional counts and tasks.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminTasksResponse(
    val success: Boolean,
    val message: String? = null,
    val counts: AdminTaskCounts? = null,
    val tasks: List<AdminTaskItem>? = null
)
