/*
 * Holds one update entry's id, optional texts, and its pinned and read flags.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdateListItem(
    val id: Int,
    val title: String?,
    val short_description: String?,
    val project_name: String?,
    val update_date: String?,
    val is_pinned: Boolean,
    val is_read: Boolean
)
