/*
 * Success flag, optional message, and a conversation list that defaults to null rather than empty.
 */
package com.lornetra.pms.trivxapp.data.model

data class SupportConversationsResponse(
    val success: Boolean,
    val message: String? = null,
    val conversations: List<SupportConversationItem>? = null
)
