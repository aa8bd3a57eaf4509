/*
 * Wraps a group-list result; message and groups default to null when not supplied.
 */
package com.lornetra.pms.trivxapp.data.model

data class GroupListResponse(
    val success: Boolean,
    val message: String? = null,
    val groups: List<GroupListItem>? = null
)
