package com.lornetra.pms.trivxapp.data.model

/**
 * Holds one notification entry; every field except id and is_read is nullable, so display code
 * must handle missing text, references and timestamps.
 */
data class NotificationListItem(
    val id: Int,
    val type: String?,
    val title: String?,
    val message: String?,
    val reference_id: Int?,
    val reference_type: String?,
    val is_read: Boolean,
    val created_at: String?
)
