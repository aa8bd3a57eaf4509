/*
 * Holds one withdrawal entry: client id and name, amount, and nullable bank details, note, status
 * and creation time.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminWithdrawalItem(
    val id: Int,
    val client_id: Int,
    val client_name: String?,
    val amount: Double,
    val bank_name: String?,
    val account_title: String?,
    val account_number: String?,
    val note: String?,
    val status: String?,
    val created_at: String?
)
