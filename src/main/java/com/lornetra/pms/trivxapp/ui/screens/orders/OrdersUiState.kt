/*
 * Holds the orders screen state: loading and refresh flags, summary stats, the order list and an
 * optional error message.
 */
package com.lornetra.pms.trivxapp.ui.screens.orders

import com.lornetra.pms.trivxapp.data.model.OrderListItem
import com.lornetra.pms.trivxapp.data.model.OrdersStats

data class OrdersUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val stats: OrdersStats = OrdersStats(),
    val orders: List<OrderListItem> = emptyList(),
    val errorMessage: String? = null
)
