/*
 * Admin leave list reply: a success flag, an optional message and leaves, and a count defaulting
 * to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminLeavesResponse(
    val success: Boolean,
    val message: String? = null,
    val pending_count: Int = 0,
    val leaves: List<AdminLeaveItem>? = null,
)
