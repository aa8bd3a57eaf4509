/*
 * Holds the notifications screen's immutable display state; the defaults start loading, with no
 * items and no error.
 */
package com.lornetra.pms.trivxapp.ui.screens.notifications

import com.lornetra.pms.trivxapp.data.model.NotificationListItem

data class NotificationsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val unreadCount: Int = 0,
    val notifications: List<NotificationListItem> = emptyList(),
    val errorMessage: String? = null,
)
