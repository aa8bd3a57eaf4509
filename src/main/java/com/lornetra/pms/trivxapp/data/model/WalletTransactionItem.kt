package com.lornetra.pms.trivxapp.data.model

/**
 * One movement of a wallet; direction is "in" or "out".
 */
data class WalletTransactionItem(
    val id: Int,
    val label: String?,
    val direction: String?,
    val amount: Double,
    val created_at: String?
)
