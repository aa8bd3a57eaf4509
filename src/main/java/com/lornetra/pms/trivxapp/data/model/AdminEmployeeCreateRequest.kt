/*
 * Carries new employee account fields; phone defaults to empty, role id to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminEmployeeCreateRequest(
    val username: String,
    val email: String,
    val full_name: String,
    val phone: String = "",
    val password: String,
    val employee_role_id: Int? = null
)
