/*
 * Success or failure outcome of an invoice payment, each carrying a message.
 */
package com.lornetra.pms.trivxapp.data.repository

sealed class InvoicePayResult {
    data class Success(val message: String) : InvoicePayResult()
    data class Error(val message: String) : InvoicePayResult()
}
