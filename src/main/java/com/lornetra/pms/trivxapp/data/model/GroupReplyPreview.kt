/*
 * Holds an integer id with nullable message text and sender_name.
 */
package com.lornetra.pms.trivxapp.data.model

data class GroupReplyPreview(
    val id: Int,
    val message: String?,
    val sender_name: String?
)
