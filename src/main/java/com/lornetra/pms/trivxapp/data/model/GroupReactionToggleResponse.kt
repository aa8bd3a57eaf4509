/*
 * Carries the result of a reaction toggle: a success flag, optional message and action text, a
 * message id and reactions.
 */
package com.lornetra.pms.trivxapp.data.model

/**
 * Without arguments, message_id is 0 and reactions is null.
 */
data class GroupReactionToggleResponse(
    val success: Boolean,
    val message: String? = null,
    val action: String? = null,
    val message_id: Int = 0,
    val reactions: List<GroupReaction>? = null
)
