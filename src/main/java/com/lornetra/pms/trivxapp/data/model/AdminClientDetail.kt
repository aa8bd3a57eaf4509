/*
 * Holds one client's full record, where every field except id and active may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminClientDetail(
    val id: Int,
    val name: String?,
    val username: String?,
    val email: String?,
    val phone: String?,
    val profile_picture: String?,
    val active: Boolean,
    val created_at: String?
)
