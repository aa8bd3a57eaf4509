/*
 * Outcome of loading team conversations: the list on success, or a message explaining the failure.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.TeamConversationItem

sealed class TeamConversationsResult {
    data class Success(val conversations: List<TeamConversationItem>) : TeamConversationsResult()
    data class Error(val message: String) : TeamConversationsResult()
}
