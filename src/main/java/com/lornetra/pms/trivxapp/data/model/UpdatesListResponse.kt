/*
 * An omitted unread_count defaults to zero; an omitted message or update list stays null.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdatesListResponse(
    val success: Boolean,
    val message: String? = null,
    val unread_count: Int = 0,
    val updates: List<UpdateListItem>? = null
)
