/*
 * Success flag with optional stats, invoice and bank account lists; wallet_available defaults to
 * 0.0.
 */
package com.lornetra.pms.trivxapp.data.model

data class InvoicesListResponse(
    val success: Boolean,
    val message: String? = null,
    val stats: InvoicesStats? = null,
    val invoices: List<InvoiceListItem>? = null,
    val wallet_available: Double = 0.0,
    val bank_accounts: List<CompanyAccount>? = null
)
