package com.lornetra.pms.trivxapp.data.model

/**
 * Order row with the same core fields as OrderItem plus an integer id and optional order_number,
 * expires_at and invoice_number, so list code can identify an order and show its expiry and
 * invoice details.
 */
data class OrderListItem(
    val id: Int,
    val type: String,
    val order_number: String?,
    val title: String,
    val subtitle: String?,
    val status: String,
    val amount: Double,
    val created_at: String?,
    val expires_at: String?,
    val invoice_number: String?
)
