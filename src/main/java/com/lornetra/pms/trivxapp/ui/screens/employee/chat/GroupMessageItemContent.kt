/*
 * Renders the thread row at a given index: system entries become a plain text row, and others
 * become a full message row wired to the caller's callbacks and shared state.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.lornetra.pms.trivxapp.data.model.GroupMessageItem

/**
 * highlightedId is only read here to flag the matching row, while viewerImage is written when an
 * image is tapped.
 */
internal class GroupMessageItemContent(
    private val items: List<GroupMessageItem>,
    private val onQuoteClick: (GroupMessageItem) -> Unit,
    private val onReact: (GroupMessageItem, String) -> Unit,
    private val onReply: (GroupMessageItem) -> Unit,
    private val onDeleteForMe: (GroupMessageItem) -> Unit,
    private val onDeleteForEveryone: (GroupMessageItem) -> Unit,
    private val highlightedId: MutableState<Int?>,
    private val viewerImage: MutableState<Pair<String, String?>?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws if index falls outside items.
        val item = items[index]
        if (item.is_system) {
            // A null message shows as empty text.
            SystemMessageRow(item.message ?: "")
        } else {
            // The remembered image lambda keeps one instance across recompositions.
            GroupMessageRow(
                msg = item,
                isHighlighted = highlightedId.value == item.id,
                onQuoteClick = onQuoteClick,
                onImageClick = remember { { url: String, name: String? -> viewerImage.value = url to name } },
                onReact = onReact,
                onReply = onReply,
                onDeleteForMe = onDeleteForMe,
                onDeleteForEveryone = onDeleteForEveryone,
            )
        }
    }
}
