/*
 * Counts all invoices and the outstanding ones and gives the outstanding total, each defaulting to
 * zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminInvoiceSummary(
    val total_count: Int = 0,
    val outstanding_count: Int = 0,
    val outstanding_amount: Double = 0.0
)
