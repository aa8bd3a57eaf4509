/*
 * Describes a user by a required id, with name, picture and role each nullable.
 */
package com.lornetra.pms.trivxapp.data.model

data class TeamUserItem(
    val id: Int,
    val name: String?,
    val profile_picture: String?,
    val role: String?
)
