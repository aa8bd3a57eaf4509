/*
 * A recent transaction row for the dashboard; only id and amount are non-null, and every text
 * field may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminDashboardTransactionPreview(
    val id: Int,
    val account_name: String?,
    val label: String?,
    val direction: String?,
    val amount: Double,
    val source_type: String?,
    val transaction_date: String?
)
