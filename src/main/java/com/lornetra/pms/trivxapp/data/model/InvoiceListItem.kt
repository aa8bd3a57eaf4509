/*
 * Carries InvoiceItem's fields plus project_name, due_date and remaining_amount; remaining_amount
 * defaults to 0.0, exchange_rate to 1.0, currency_code to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class InvoiceListItem(
    val id: Int,
    val invoice_number: String?,
    val project_name: String?,
    val amount: Double,
    val currency_code: String? = null,
    val exchange_rate: Double = 1.0,
    val remaining_amount: Double = 0.0,
    val status: String?,
    val issue_date: String?,
    val due_date: String?
)
