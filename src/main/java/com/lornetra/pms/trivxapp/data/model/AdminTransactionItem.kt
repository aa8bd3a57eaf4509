/*
 * One transaction row, with every text field nullable.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminTransactionItem(
    val id: Int,
    val account_name: String?,
    val created_by_name: String?,
    val type: String?,
    val label: String?,
    val direction: String?,
    val amount: Double,
    val source_type: String?,
    val description: String?,
    val reference_number: String?,
    val transaction_date: String?
)
