package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.ChatMessageItem
import com.lornetra.pms.trivxapp.data.model.ChatMessageState

/**
 * One load of a chat: support chats fill supportConversationId, team chats conversationId and the
 * delivery fields.
 */
data class ChatMessagesPage(
    val supportConversationId: Int = 0,
    val conversationId: Int = 0,
    val unreadCount: Int,
    val messages: List<ChatMessageItem>,
    val myLastReadId: Int = 0,
    val otherLastSeenAt: String? = null,
    val recentState: List<ChatMessageState> = emptyList()
)
