/*
 * Bottom bar entries are either a Tab that points at a content index or the single MoreAction.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

internal sealed class BottomNavEntry {
    data class Tab(
        val label: String,
        val icon: ImageVector,
        val contentIndex: Int
    ) : BottomNavEntry()

    data object MoreAction : BottomNavEntry()
}
