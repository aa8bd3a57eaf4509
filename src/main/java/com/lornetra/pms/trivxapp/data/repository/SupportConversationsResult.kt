/*
 * Outcome of loading support conversations: either the list or an error message to show.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.SupportConversationItem

sealed class SupportConversationsResult {
    data class Success(val conversations: List<SupportConversationItem>) : SupportConversationsResult()
    data class Error(val message: String) : SupportConversationsResult()
}
