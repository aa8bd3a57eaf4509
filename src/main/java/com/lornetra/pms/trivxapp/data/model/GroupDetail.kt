/*
 * Plain data holder for a group's id, name, description, icon, creator and creation time.
 */
package com.lornetra.pms.trivxapp.data.model

data class GroupDetail(
    val id: Int,
    val name: String?,
    val description: String?,
    val group_icon: String?,
    val created_by: Int,
    val created_at: String?
)
