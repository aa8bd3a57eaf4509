/*
 * Describes one group in a list: its details, the viewer's role, member count, a preview of the
 * latest message and unread count.
 */
package com.lornetra.pms.trivxapp.data.model

data class GroupListItem(
    val id: Int,
    val name: String?,
    val description: String?,
    val group_icon: String?,
    val created_by: Int,
    val my_role: String?,
    val member_count: Int,
    val last_message: String?,
    val last_sender_id: Int?,
    val last_sender_name: String?,
    val last_sent_at: String?,
    val last_is_system: Boolean,
    val unread_count: Int
)
