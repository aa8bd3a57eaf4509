/*
 * Holds a pending-task count and recent tasks, defaulting to zero and an empty list.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeeTasksSummary(
    val pending_count: Int = 0,
    val recent: List<EmployeeTaskSummaryItem> = emptyList()
)
