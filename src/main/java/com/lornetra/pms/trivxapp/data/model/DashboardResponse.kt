/*
 * Dashboard result with a success flag, an optional message and five summaries (wallet, orders,
 * projects, invoices and updates), each nullable and defaulting to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class DashboardResponse(
    val success: Boolean,
    val message: String? = null,
    val wallet: WalletSummary? = null,
    val orders: OrdersSummary? = null,
    val projects: ProjectsSummary? = null,
    val invoices: InvoicesSummary? = null,
    val updates: UpdatesSummary? = null
)
