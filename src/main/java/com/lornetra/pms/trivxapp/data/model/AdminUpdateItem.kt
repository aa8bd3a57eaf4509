/*
 * Admin update list row, where every field except id and is_pinned is nullable.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminUpdateItem(
    val id: Int,
    val title: String?,
    val short_description: String?,
    val project_name: String?,
    val client_name: String?,
    val update_date: String?,
    val is_pinned: Boolean,
    val status: String?
)
