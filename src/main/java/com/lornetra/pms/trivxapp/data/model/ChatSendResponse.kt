/*
 * Result of sending a chat message, optionally carrying the sent ChatMessageItem.
 */
package com.lornetra.pms.trivxapp.data.model

data class ChatSendResponse(
    val success: Boolean,
    val message: String? = null,
    val message_data: ChatMessageItem? = null
)
