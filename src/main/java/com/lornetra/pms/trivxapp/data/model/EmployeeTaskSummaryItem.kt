package com.lornetra.pms.trivxapp.data.model

/** Recent task in an employee tasks summary */
data class EmployeeTaskSummaryItem(
    val id: Int,
    val title: String?,
    val priority: String?,
    val due_at: String?,
    val project_name: String?
)
