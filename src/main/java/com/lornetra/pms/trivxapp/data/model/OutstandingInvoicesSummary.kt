/*
 * Holds an invoice count and a Double amount, both defaulting to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class OutstandingInvoicesSummary(
    val count: Int = 0,
    val amount: Double = 0.0
)
