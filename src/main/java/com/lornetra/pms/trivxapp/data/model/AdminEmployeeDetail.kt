/*
 * Holds one employee's full record, where every field but id and active may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminEmployeeDetail(
    val id: Int,
    val name: String?,
    val username: String?,
    val email: String?,
    val phone: String?,
    val profile_picture: String?,
    val job_role: String?,
    val active: Boolean,
    val created_at: String?
)
