package com.lornetra.pms.trivxapp.data.model

/** One task in the employee task list */
data class EmployeeTaskItem(
    val id: Int,
    val title: String?,
    val details: String?,
    val priority: String?,
    val status: String?,
    val due_at: String?,
    val created_at: String?,
    val project_id: Int?,
    val project_name: String?,
    val milestone_name: String?
)
