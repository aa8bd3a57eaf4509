/*
 * Holds the id, title, project name, date and flags of an update, as in UpdateDetailData but
 * without descriptions or attachments.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdateItem(
    val id: Int,
    val title: String?,
    val project_name: String?,
    val update_date: String?,
    val is_pinned: Boolean,
    val is_read: Boolean
)
