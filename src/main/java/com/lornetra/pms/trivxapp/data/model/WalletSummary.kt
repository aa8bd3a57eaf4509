package com.lornetra.pms.trivxapp.data.model

/**
 * A wallet's figures: the balance, the part held in escrow, what may be withdrawn, what is
 * available and what may be spent. Each defaults to 0.0, so an empty wallet needs no arguments.
 */
data class WalletSummary(
    val balance: Double = 0.0,
    val escrow: Double = 0.0,
    val withdrawable: Double = 0.0,
    val available: Double = 0.0,
    val spendable: Double = 0.0
)
