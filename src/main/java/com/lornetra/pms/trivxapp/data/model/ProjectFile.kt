/*
 * Describes one project file; only id and file_size are non-nullable.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectFile(
    val id: Int,
    val filename: String?,
    val file_type: String?,
    val file_size: Int,
    val file_url: String?,
    val created_at: String?
)
