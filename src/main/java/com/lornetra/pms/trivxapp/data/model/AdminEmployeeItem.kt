/*
 * Matches the detail record minus created_at; only id and active are non-null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminEmployeeItem(
    val id: Int,
    val name: String?,
    val username: String?,
    val email: String?,
    val phone: String?,
    val profile_picture: String?,
    val job_role: String?,
    val active: Boolean
)
