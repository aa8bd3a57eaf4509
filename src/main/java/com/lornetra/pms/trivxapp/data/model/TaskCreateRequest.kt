/*
 * Carries the data for creating a task: project, title and employee ids must be given, while
 * milestone stays null, details and due date stay empty, and priority is "medium" unless set.
 */
package com.lornetra.pms.trivxapp.data.model

data class TaskCreateRequest(
    val project_id: Int,
    val milestone_id: Int? = null,
    val title: String,
    val details: String = "",
    val priority: String = "medium",
    val due_at: String = "",
    val employee_ids: List<Int>
)
