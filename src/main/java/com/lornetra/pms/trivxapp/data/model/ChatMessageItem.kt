/*
 * Describes one chat message: its text, optional attachment metadata, read state and send time,
 * with deletion and reactions defaulting to false and null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ChatMessageItem(
    val id: Int,
    val is_mine: Boolean,
    val message: String?,
    val attachment_type: String?,
    val attachment_filename: String?,
    val attachment_url: String?,
    val attachment_size: Int?,
    val attachment_mime_type: String?,
    val attachment_duration: Double?,
    val is_read: Boolean,
    val sent_at: String?,
    val deleted_for_all: Boolean = false,
    val reactions: List<GroupReaction>? = null
)
