/*
 * Wraps success, an optional message and a nullable role list.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeeRolesResponse(
    val success: Boolean,
    val message: String? = null,
    val roles: List<EmployeeRoleItem>? = null
)
