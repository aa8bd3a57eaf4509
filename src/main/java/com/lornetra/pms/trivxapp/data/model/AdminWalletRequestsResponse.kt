/*
 * Pending deposit and withdrawal lists, both nullable, plus a pending_count that defaults to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminWalletRequestsResponse(
    val success: Boolean,
    val message: String? = null,
    val pending_count: Int = 0,
    val deposits: List<AdminDepositItem>? = null,
    val withdrawals: List<AdminWithdrawalItem>? = null
)
