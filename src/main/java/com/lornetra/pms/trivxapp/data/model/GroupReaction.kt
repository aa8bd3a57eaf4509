/*
 * Sums up one emoji reaction: its count, the reacting user ids and a reacted_by_me flag.
 */
package com.lornetra.pms.trivxapp.data.model

data class GroupReaction(
    val emoji: String,
    val count: Int,
    val user_ids: List<Int>,
    val reacted_by_me: Boolean
)
