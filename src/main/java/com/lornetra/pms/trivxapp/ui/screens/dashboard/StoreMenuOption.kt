/*
 * Holds the label, icon and URL for one store menu entry.
 */
package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

internal data class StoreMenuOption(val label: String, val icon: ImageVector, val url: String)
