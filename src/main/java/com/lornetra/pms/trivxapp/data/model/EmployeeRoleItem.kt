/*
 * Pairs a required integer id with a nullable role name.
 */
package com.lornetra.pms.trivxapp.data.model

data class EmployeeRoleItem(
    val id: Int,
    val name: String?
)
