/*
 * One more-menu entry: its label, its icon and the callback it runs.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

internal data class MoreMenuOption(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
