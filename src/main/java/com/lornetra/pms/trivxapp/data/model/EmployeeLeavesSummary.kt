/*
 * Carries the pending leave count, which defaults to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeeLeavesSummary(
    val pending_count: Int = 0
)
