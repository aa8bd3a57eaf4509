/*
 * Wraps a client detail reply with wallet and projects, and every field except success defaults to
 * null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminClientDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val client: AdminClientDetail? = null,
    val wallet: WalletSummary? = null,
    val projects: List<AdminClientProject>? = null
)
