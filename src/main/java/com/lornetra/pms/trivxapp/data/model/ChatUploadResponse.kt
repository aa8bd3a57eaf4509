/*
 * Result of a chat upload, with the file details in an optional ChatUploadData.
 */
package com.lornetra.pms.trivxapp.data.model

data class ChatUploadResponse(
    val success: Boolean,
    val message: String? = null,
    val data: ChatUploadData? = null
)
