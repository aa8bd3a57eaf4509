/*
 * Start result where only success is required; message, conversation id and client default to
 * null.
 */
package com.lornetra.pms.trivxapp.data.model

data class SupportConversationStartResponse(
    val success: Boolean,
    val message: String? = null,
    val support_conversation_id: Int? = null,
    val client: SupportStartClient? = null
)
