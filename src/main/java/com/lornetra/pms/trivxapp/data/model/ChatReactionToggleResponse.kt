/*
 * Result of toggling a reaction on a chat message; message_id defaults to 0 and reactions may be
 * null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ChatReactionToggleResponse(
    val success: Boolean,
    val message: String? = null,
    val action: String? = null,
    val message_id: Int = 0,
    val reactions: List<GroupReaction>? = null
)
