/*
 * Describes one attachment by its id, with nullable type, name and url strings.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdateAttachmentItem(
    val id: Int,
    val type: String?,
    val name: String?,
    val url: String?
)
