/*
 * Outcome of loading invoices: the full list response on success, or a message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.InvoicesListResponse

sealed class InvoicesResult {
    data class Success(val data: InvoicesListResponse) : InvoicesResult()
    data class Error(val message: String) : InvoicesResult()
}
