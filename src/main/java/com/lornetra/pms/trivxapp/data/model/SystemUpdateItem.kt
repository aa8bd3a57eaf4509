/*
 * A system update notice in which every field but id is nullable, both image fields included.
 */
package com.lornetra.pms.trivxapp.data.model

data class SystemUpdateItem(
    val id: Int,
    val title: String?,
    val body_text: String?,
    val image_path: String?,
    val image_url: String?,
    val published_at: String?
)
