/*
 * Groups outstanding and overdue invoice counts, the outstanding amount, and a list of recent
 * invoices that is empty by default.
 */
package com.lornetra.pms.trivxapp.data.model

data class InvoicesSummary(
    val outstanding_count: Int = 0,
    val outstanding_amount: Double = 0.0,
    val overdue_count: Int = 0,
    val recent: List<InvoiceItem> = emptyList()
)
