/*
 * Holds a short summary of a client's project, where only id is non-nullable.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminClientProject(
    val id: Int,
    val name: String?,
    val status: String?,
    val due_date: String?
)
