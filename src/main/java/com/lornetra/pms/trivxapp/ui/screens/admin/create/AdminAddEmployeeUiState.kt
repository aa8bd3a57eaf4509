/*
 * State for the add-employee form: roles to choose from, submit progress, and error or success
 * text.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.create

import com.lornetra.pms.trivxapp.data.model.EmployeeRoleItem

data class AdminAddEmployeeUiState(
    val roles: List<EmployeeRoleItem> = emptyList(),
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val submitSuccess: String? = null
)
