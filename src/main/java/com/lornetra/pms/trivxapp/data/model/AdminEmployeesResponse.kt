/*
 * Wraps the admin employee list reply; message and employees are optional and default to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminEmployeesResponse(
    val success: Boolean,
    val message: String? = null,
    val employees: List<AdminEmployeeItem>? = null
)
