/*
 * Describes one order entry: required type, title, status and numeric amount, with optional
 * subtitle and created_at text.
 */
package com.lornetra.pms.trivxapp.data.model

data class OrderItem(
    val type: String,
    val title: String,
    val subtitle: String?,
    val status: String,
    val amount: Double,
    val created_at: String?
)
