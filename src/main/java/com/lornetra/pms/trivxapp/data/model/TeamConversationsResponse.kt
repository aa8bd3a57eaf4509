/*
 * Wraps a success flag, an optional message and an optional list of conversations.
 */
package com.lornetra.pms.trivxapp.data.model

data class TeamConversationsResponse(
    val success: Boolean,
    val message: String? = null,
    val conversations: List<TeamConversationItem>? = null
)
