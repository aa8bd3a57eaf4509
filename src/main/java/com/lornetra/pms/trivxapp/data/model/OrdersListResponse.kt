/*
 * Holds a success flag plus an optional message, stats and orders list, each null by default.
 */
package com.lornetra.pms.trivxapp.data.model

data class OrdersListResponse(
    val success: Boolean,
    val message: String? = null,
    val stats: OrdersStats? = null,
    val orders: List<OrderListItem>? = null
)
