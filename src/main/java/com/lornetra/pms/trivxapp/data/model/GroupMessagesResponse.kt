/*
 * Wraps a success flag, optional message text, a group id and a list of group messages.
 */
package com.lornetra.pms.trivxapp.data.model

/**
 * Without arguments, group_id is 0 and messages is null.
 */
data class GroupMessagesResponse(
    val success: Boolean,
    val message: String? = null,
    val group_id: Int = 0,
    val messages: List<GroupMessageItem>? = null
)
