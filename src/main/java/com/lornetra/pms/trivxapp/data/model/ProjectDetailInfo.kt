/*
 * Holds a project's id plus nullable name, status, due date and manager.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectDetailInfo(
    val id: Int,
    val name: String?,
    val status: String?,
    val due_date: String?,
    val manager_name: String?
)
