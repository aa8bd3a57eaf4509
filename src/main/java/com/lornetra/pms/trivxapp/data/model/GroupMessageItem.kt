/*
 * Holds one group chat message: sender details, text, optional attachment fields, an optional
 * reply preview, status flags and its reactions.
 */
package com.lornetra.pms.trivxapp.data.model

/**
 * Only reactions has a default, null, so every other property must be supplied when constructing
 * an instance.
 */
data class GroupMessageItem(
    val id: Int,
    val sender_id: Int,
    val sender_name: String?,
    val sender_role: String?,
    val sender_profile_picture: String?,
    val is_mine: Boolean,
    val is_system: Boolean,
    val message: String?,
    val sent_at: String?,
    val attachment_type: String?,
    val attachment_filename: String?,
    val attachment_url: String?,
    val attachment_size: Int?,
    val attachment_mime_type: String?,
    val attachment_duration: Double?,
    val reply_to_message_id: Int?,
    val reply_to: GroupReplyPreview?,
    val is_forwarded: Boolean,
    val deleted_for_all: Boolean,
    val reactions: List<GroupReaction>? = null
)
