/*
 * Represents a notifications fetch as either the parsed list response or an error message string.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.NotificationsListResponse

sealed class NotificationsResult {
    data class Success(val data: NotificationsListResponse) : NotificationsResult()
    data class Error(val message: String) : NotificationsResult()
}
