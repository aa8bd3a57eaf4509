/*
 * Holds everything the invoices screen displays in one value: loading flags, stats, the invoice
 * and bank account lists, the wallet amount, and the payment and error messages.
 */
package com.lornetra.pms.trivxapp.ui.screens.invoices

import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.InvoiceListItem
import com.lornetra.pms.trivxapp.data.model.InvoicesStats

/**
 * The defaults describe the first load: isLoading starts true while the lists are empty and the
 * wallet is zero, and as a data class each update can use copy() to change single fields.
 */
data class InvoicesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val stats: InvoicesStats = InvoicesStats(),
    val invoices: List<InvoiceListItem> = emptyList(),
    val bankAccounts: List<CompanyAccount> = emptyList(),
    val walletAvailable: Double = 0.0,
    val isSubmittingPayment: Boolean = false,
    val paymentError: String? = null,
    val paymentSuccess: String? = null,
    val errorMessage: String? = null
)
