/*
 * Holds the admin updates screen state: load and refresh flags, update and client lists, a load
 * error, and separate submit progress and messages.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.updates

import com.lornetra.pms.trivxapp.data.model.AdminClientItem
import com.lornetra.pms.trivxapp.data.model.AdminUpdateItem

/**
 * The defaults describe the first render, with loading on and every list and message empty.
 */
data class AdminUpdatesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val updates: List<AdminUpdateItem> = emptyList(),
    val errorMessage: String? = null,
    val clients: List<AdminClientItem> = emptyList(),
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val submitSuccess: String? = null
)
