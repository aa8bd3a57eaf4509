/*
 * One task row: only id is required, other fields are nullable, and employee_ids defaults to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminTaskItem(
    val id: Int,
    val title: String?,
    val status: String?,
    val priority: String?,
    val due_at: String?,
    val project_name: String?,
    val employee_names: String?,
    val employee_ids: List<Int>? = null
)
