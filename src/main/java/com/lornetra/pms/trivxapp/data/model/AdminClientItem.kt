/*
 * Holds one client row for a list, with a non-null project_count next to nullable contact fields.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminClientItem(
    val id: Int,
    val name: String?,
    val username: String?,
    val email: String?,
    val phone: String?,
    val profile_picture: String?,
    val active: Boolean,
    val project_count: Int
)
