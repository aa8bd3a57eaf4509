package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import com.lornetra.pms.trivxapp.data.model.SupportConversationItem

/**
 * Private to this file, so no other file can create or read it.
 */
private data class SupportConversationsSnapshot(
    val conversations: List<SupportConversationItem>
)
