/*
 * Models bottom bar items: tabs that point at a content slot by index, or one add action.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomNavEntry {
    data class Tab(
        val label: String,
        val icon: ImageVector,
        val contentIndex: Int
    ) : BottomNavEntry()

    data object AddAction : BottomNavEntry()
}
