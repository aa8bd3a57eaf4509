/*
 * Request body for creating an admin update, where only client_id, title and update_date have no
 * default.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminUpdateCreateRequest(
    val client_id: Int,
    val project_id: Int? = null,
    val title: String,
    val short_description: String = "",
    val description: String = "",
    val update_date: String,
    val is_pinned: Boolean = false
)
