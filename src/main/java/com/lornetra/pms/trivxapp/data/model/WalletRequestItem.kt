package com.lornetra.pms.trivxapp.data.model

/**
 * A deposit or withdrawal request; kind is "deposit" or "withdrawal", status starts as "pending".
 */
data class WalletRequestItem(
    val id: Int,
    val kind: String?,
    val amount: Double,
    val status: String?,
    val created_at: String?
)
