/*
 * Describes one invoice row for the admin screens; every field except id and final_amount may be
 * null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminInvoiceItem(
    val id: Int,
    val invoice_number: String?,
    val client_name: String?,
    val project_name: String?,
    val issue_date: String?,
    val due_date: String?,
    val final_amount: Double,
    val currency_code: String?,
    val status: String?
)
