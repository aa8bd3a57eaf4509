package com.lornetra.pms.trivxapp.data.model

/**
 * Counts and ids default to 0, so an absent value looks the same as a real zero.
 */
data class ChatMessagesResponse(
    val success: Boolean,
    val message: String? = null,
    val support_conversation_id: Int = 0,
    val unread_count: Int = 0,
    val messages: List<ChatMessageItem>? = null,
    // Delivery status fields
    val my_last_read_id: Int = 0,
    val other_last_seen_at: String? = null,
    // Bulk sync of message state (id, reactions, deleted)
    val recent_state: List<ChatMessageState>? = null
)
