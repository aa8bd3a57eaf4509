/*
 * One support conversation summary: client details, the latest message with its sender and time,
 * and an unread count.
 */
package com.lornetra.pms.trivxapp.data.model

    data class SupportConversationItem(
    val support_conversation_id: Int,
    val client_id: Int,
    val client_name: String?,
    val client_profile_picture: String?,
    val last_message: String?,
    val last_sent_at: String?,
    val last_sender_id: Int?,
    val unread_count: Int
    )
