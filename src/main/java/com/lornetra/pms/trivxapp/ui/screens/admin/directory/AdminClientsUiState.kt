/*
 * Screen state for the admin client list; isLoading starts true until cached or fetched data
 * arrives.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.directory

import com.lornetra.pms.trivxapp.data.model.AdminClientItem

data class AdminClientsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val clients: List<AdminClientItem> = emptyList(),
    val errorMessage: String? = null
)
