/*
 * Holds either the loaded list of payment accounts or a message describing why loading failed.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.PaymentAccountItem

sealed class PaymentAccountsResult {
    data class Success(val accounts: List<PaymentAccountItem>) : PaymentAccountsResult()
    data class Error(val message: String) : PaymentAccountsResult()
}
