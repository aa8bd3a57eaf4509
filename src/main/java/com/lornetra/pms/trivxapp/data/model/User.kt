/*
 * Holds a user's required id, username, email and role; the other profile fields may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class User(
    val id: Int,
    val username: String,
    val email: String,
    val full_name: String? = null,
    val phone: String? = null,
    val role: String,
    val profile_picture: String? = null,
    val created_at: String? = null
)
