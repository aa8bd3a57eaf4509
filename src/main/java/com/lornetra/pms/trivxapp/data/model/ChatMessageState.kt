/*
 * Element of ChatMessagesResponse.recent_state: only a message id, its deleted flag and its
 * reactions.
 */
package com.lornetra.pms.trivxapp.data.model

data class ChatMessageState(
    val id: Int,
    val deleted_for_all: Boolean = false,
    val reactions: List<GroupReaction>? = null
)
