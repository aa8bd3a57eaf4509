/*
 * Holds the admin invoice screen's state: loading flags, the invoice list and an optional error
 * message.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.invoices

import com.lornetra.pms.trivxapp.data.model.AdminInvoiceItem

data class AdminInvoicesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val invoices: List<AdminInvoiceItem> = emptyList(),
    val errorMessage: String? = null
)
