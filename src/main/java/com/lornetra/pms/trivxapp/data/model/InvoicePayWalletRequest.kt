/*
 * Wraps one invoice_id integer, the only value this class holds.
 */
package com.lornetra.pms.trivxapp.data.model

data class InvoicePayWalletRequest(
    val invoice_id: Int
)
