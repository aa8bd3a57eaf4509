/*
 * Holds an orders fetch result: the parsed list response on success, otherwise an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.OrdersListResponse

sealed class OrdersResult {
    data class Success(val data: OrdersListResponse) : OrdersResult()
    data class Error(val message: String) : OrdersResult()
}
