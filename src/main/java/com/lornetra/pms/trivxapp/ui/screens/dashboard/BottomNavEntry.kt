package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bottom-navigation entry.
 *
 * [Tab] a regular section; [contentIndex] is the index of the content it shows.
 * [AddAction] the "add" button; never a selectable tab.
 */
internal sealed class BottomNavEntry {
    data class Tab(
        val label: String,
        val icon: ImageVector,
        val contentIndex: Int,
    ) : BottomNavEntry()

    /**
     * One shared instance with no fields; as a data object, toString prints its plain name.
     */
    data object AddAction : BottomNavEntry()
}
