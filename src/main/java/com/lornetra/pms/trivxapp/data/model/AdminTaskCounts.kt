/*
 * Counts tasks in three statuses, each defaulting to zero when omitted.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminTaskCounts(
    val pending: Int = 0,
    val in_progress: Int = 0,
    val under_review: Int = 0
)
