/*
 * Reports a success flag for starting a conversation, with an optional conversation id and other
 * user.
 */
package com.lornetra.pms.trivxapp.data.model

data class TeamConversationStartResponse(
    val success: Boolean,
    val message: String? = null,
    val conversation_id: Int? = null,
    val other_user: TeamUserItem? = null
)
