/*
 * Transaction list reply: a success flag plus an optional message and transactions, null by
 * default.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminTransactionsResponse(
    val success: Boolean,
    val message: String? = null,
    val transactions: List<AdminTransactionItem>? = null
)
