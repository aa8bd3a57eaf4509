/*
 * Bundles a success flag with the wallet summary, transactions, requests, account lists and
 * outstanding invoices; every field except success defaults to null, so each needs a null check.
 */
package com.lornetra.pms.trivxapp.data.model

data class WalletDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val wallet: WalletSummary? = null,
    val transactions: List<WalletTransactionItem>? = null,
    val requests: List<WalletRequestItem>? = null,
    val company_accounts: List<CompanyAccount>? = null,
    val my_accounts: List<MyPaymentAccount>? = null,
    val outstanding_invoices: OutstandingInvoicesSummary? = null
)
