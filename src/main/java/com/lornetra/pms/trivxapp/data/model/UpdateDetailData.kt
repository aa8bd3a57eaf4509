/*
 * Carries one update's full details; the pinned and read flags must always be given, while
 * attachments defaults to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdateDetailData(
    val id: Int,
    val title: String?,
    val short_description: String?,
    val description: String?,
    val project_name: String?,
    val update_date: String?,
    val is_pinned: Boolean,
    val is_read: Boolean,
    val attachments: List<UpdateAttachmentItem>? = null
)
