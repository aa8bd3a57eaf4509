/*
 * Wraps a required success flag with an optional message, stats and leave list, each null by
 * default.
 */
package com.lornetra.pms.trivxapp.data.model

data class LeavesListResponse(
    val success: Boolean,
    val message: String? = null,
    val stats: LeavesStats? = null,
    val leaves: List<LeaveItem>? = null
)
