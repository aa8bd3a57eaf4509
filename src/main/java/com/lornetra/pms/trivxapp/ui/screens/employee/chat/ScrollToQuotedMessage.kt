package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/**
 * Scroll the thread to the quoted message, then clear its highlight after a pause unless
 * another message has been highlighted meanwhile.
 */
internal suspend fun scrollToQuotedMessage(
    listState: LazyListState,
    index: Int,
    targetId: Int,
    highlightedId: MutableState<Int?>,
) {
    // Suspends until the scroll ends, so the pause starts after the message is in view.
    listState.animateScrollToItem(index)
    // Keep the highlight visible for 2.2 s.
    delay(2200)
    // The id check keeps a highlight set during the pause from being cleared.
    if (highlightedId.value == targetId) highlightedId.value = null
}
