/*
 * Result of starting a support conversation: either the new conversation's id and client data, or
 * an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.SupportStartClient

sealed class SupportConversationStartResult {
    data class Success(val conversationId: Int, val client: SupportStartClient) : SupportConversationStartResult()
    data class Error(val message: String) : SupportConversationStartResult()
}
