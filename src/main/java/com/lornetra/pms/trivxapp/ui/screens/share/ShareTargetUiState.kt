/*
 * Holds the share screen's immutable state and derives a filtered section list from it.
 * visibleSections is computed on every read from the current query and sections.
 */
package com.lornetra.pms.trivxapp.ui.screens.share

import com.lornetra.pms.trivxapp.data.share.ShareTarget
import com.lornetra.pms.trivxapp.data.share.ShareTargetSection

data class ShareTargetUiState(
    val isLoading: Boolean = true,
    val sections: List<ShareTargetSection> = emptyList(),
    val query: String = "",
    val selected: ShareTarget? = null,
    val isSending: Boolean = false,
    val errorMessage: String? = null,
    /** Set once a send succeeds. */
    val sentTo: String? = null,
) {
    /** Sections narrowed by [query] (matched case-insensitively on the name). */
    val visibleSections: List<ShareTargetSection>
        get() = if (query.isBlank()) {
            sections
        } else {
            // Sections keep their order, and each keeps only its matching targets. A section whose
            // targets all miss the query is dropped, so the screen shows no empty headers.
            sections.mapNotNull { section ->
                val matched = section.targets.filter { it.name.contains(query, ignoreCase = true) }
                if (matched.isEmpty()) null else section.copy(targets = matched)
            }
        }
}
