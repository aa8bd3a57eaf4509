package com.lornetra.pms.trivxapp.ui.screens.login

/**
 * loggedInRole is set once a sign-in succeeds; the screen then leaves for that role's dashboard.
 */
data class LoginUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val loggedInRole: String? = null
)
