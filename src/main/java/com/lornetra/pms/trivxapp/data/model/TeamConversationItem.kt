/*
 * Summarises one conversation: the other user's details, the latest message with its sender and
 * time, and a non-null unread count.
 */
package com.lornetra.pms.trivxapp.data.model

data class TeamConversationItem(
    val conversation_id: Int,
    val other_user_id: Int,
    val other_user_name: String?,
    val other_user_profile_picture: String?,
    val other_user_role: String?,
    val last_message: String?,
    val last_sent_at: String?,
    val last_sender_id: Int?,
    val unread_count: Int
)
