/*
 * Counts of pending deposit, withdrawal and total wallet requests, each defaulting to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminWalletRequestSummary(
    val pending_deposit_count: Int = 0,
    val pending_withdrawal_count: Int = 0,
    val pending_total_count: Int = 0
)
