/*
 * Carries only the client id needed to start a support conversation.
 */
package com.lornetra.pms.trivxapp.data.model

data class SupportConversationStartRequest(
    val client_id: Int
)
