/*
 * Describes one ordered product by order id, with nullable product and domain details and dates,
 * while status, amount, setup fee, billing cycle, renewal urgency, renewability, current price and
 * cycle months are always required.
 */
package com.lornetra.pms.trivxapp.data.model

data class MyProductItem(
    val order_id: Int,
    val product_id: Int?,
    val product_name: String?,
    val product_type: String?,
    val domain_name: String?,
    val status: String,
    val amount: Double,
    val setup_fee: Double,
    val billing_cycle: String,
    val starts_at: String?,
    val expires_at: String?,
    val days_until_expiry: Int?,
    val renewal_urgency: String,
    val is_renewable: Boolean,
    val current_price: Double,
    val current_billing_cycle_months: Int,
)
