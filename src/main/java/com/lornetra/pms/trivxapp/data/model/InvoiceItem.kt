/*
 * Invoice fields; amount is non-null, while currency_code defaults null and exchange_rate 1.0.
 */
package com.lornetra.pms.trivxapp.data.model

data class InvoiceItem(
    val id: Int,
    val invoice_number: String?,
    val amount: Double,
    val status: String?,
    val issue_date: String?,
    val currency_code: String? = null,
    val exchange_rate: Double = 1.0
)
