/*
 * The server's reply to a reaction on a group item: the action taken and the updated reactions.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.GroupReaction

data class GroupReactionResult(
    val action: String,
    val reactions: List<GroupReaction>,
)
