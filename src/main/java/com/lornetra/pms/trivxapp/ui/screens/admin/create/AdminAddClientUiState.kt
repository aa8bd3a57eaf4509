/*
 * Submit progress plus error or success text for the add-client form.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.create

data class AdminAddClientUiState(
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val submitSuccess: String? = null
)
