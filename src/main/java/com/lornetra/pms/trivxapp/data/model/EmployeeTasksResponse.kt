package com.lornetra.pms.trivxapp.data.model

/** Response carrying the employee's task list */
data class EmployeeTasksResponse(
    val success: Boolean,
    val message: String? = null,
    val count: Int = 0,
    val tasks: List<EmployeeTaskItem>? = null
)
