package com.lornetra.pms.trivxapp.data.model

/**
 * Request body that carries either one notification_id or the mark_all flag; by default no id is
 * set and mark_all is false.
 */
data class NotificationsMarkReadRequest(
    val notification_id: Int? = null,
    val mark_all: Boolean = false
)
