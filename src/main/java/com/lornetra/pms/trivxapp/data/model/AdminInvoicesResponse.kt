/*
 * Wraps the admin invoice list reply; message and invoices are optional and default to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminInvoicesResponse(
    val success: Boolean,
    val message: String? = null,
    val invoices: List<AdminInvoiceItem>? = null
)
