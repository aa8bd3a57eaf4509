/*
 * Response wrapper for a notification list, with an unread count defaulting to zero and a list
 * that stays null unless supplied.
 */
package com.lornetra.pms.trivxapp.data.model

data class NotificationsListResponse(
    val success: Boolean,
    val message: String? = null,
    val unread_count: Int = 0,
    val notifications: List<NotificationListItem>? = null
)
