/*
 * A deposit entry for admin review; id, client_id and amount are required, and every text field,
 * status included, may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminDepositItem(
    val id: Int,
    val client_id: Int,
    val client_name: String?,
    val amount: Double,
    val account_name: String?,
    val reference: String?,
    val note: String?,
    val receipt_path: String?,
    val status: String?,
    val decision_note: String?,
    val created_at: String?
)
