/*
 * Describes an uploaded chat file; every field is nullable, and only duration has a default, which
 * is null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ChatUploadData(
    val filename: String?,
    val original_name: String?,
    val path: String?,
    val size: Int?,
    val mime_type: String?,
    val category: String?,
    val duration: Double? = null
)
