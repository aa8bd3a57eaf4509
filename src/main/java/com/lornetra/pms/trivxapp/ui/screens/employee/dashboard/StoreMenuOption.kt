/*
 * Describes one store menu entry: its label, icon and target URL.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

data class StoreMenuOption(
    val label: String,
    val icon: ImageVector,
    val url: String
)
