/*
 * Holds one team member's profile; all fields except id and is_me are nullable, and is_me defaults
 * to false.
 */
package com.lornetra.pms.trivxapp.data.model

data class TeamUserProfile(
    val id: Int,
    val name: String?,
    val username: String?,
    val email: String?,
    val phone: String?,
    val profile_picture: String?,
    val role: String?,
    val job_role: String?,
    val created_at: String?,
    val is_me: Boolean = false
)
