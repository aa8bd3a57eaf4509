/*
 * Holds one immutable snapshot of everything the wallet screen shows: the wallet summary, its
 * related lists and accounts, and the status of loading and submitting, each held in separate
 * fields.
 */
package com.lornetra.pms.trivxapp.ui.screens.wallet

import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.MyPaymentAccount
import com.lornetra.pms.trivxapp.data.model.OutstandingInvoicesSummary
import com.lornetra.pms.trivxapp.data.model.WalletRequestItem
import com.lornetra.pms.trivxapp.data.model.WalletSummary
import com.lornetra.pms.trivxapp.data.model.WalletTransactionItem

/**
 * With no arguments, isLoading is true and every list is empty, so a new state starts as loading.
 * Submit status lives in its own fields apart from errorMessage, so a submit result can be held
 * without touching a load failure.
 */
data class WalletUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val wallet: WalletSummary = WalletSummary(),
    val transactions: List<WalletTransactionItem> = emptyList(),
    val requests: List<WalletRequestItem> = emptyList(),
    val companyAccounts: List<CompanyAccount> = emptyList(),
    val myAccounts: List<MyPaymentAccount> = emptyList(),
    val outstandingInvoices: OutstandingInvoicesSummary = OutstandingInvoicesSummary(),
    val errorMessage: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val submitSuccess: String? = null
)
