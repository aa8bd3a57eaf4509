/*
 * Outcome of starting a team conversation: its id and the other user, or an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.TeamUserItem

sealed class TeamConversationStartResult {
    data class Success(val conversationId: Int, val otherUser: TeamUserItem) : TeamConversationStartResult()
    data class Error(val message: String) : TeamConversationStartResult()
}
