/*
 * Wraps the team conversation list in a data class compared by value.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.TeamConversationItem

internal data class TeamConversationsSnapshot(val conversations: List<TeamConversationItem>)
