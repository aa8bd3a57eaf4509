package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import com.lornetra.pms.trivxapp.data.model.SupportConversationItem

/**
 * The cached form of the support conversation list.
 */
internal data class SupportConversationsSnapshot(
    val conversations: List<SupportConversationItem>
)
