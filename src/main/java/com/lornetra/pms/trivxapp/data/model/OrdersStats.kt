/*
 * Four order counts, each defaulting to zero when not supplied.
 */
package com.lornetra.pms.trivxapp.data.model

data class OrdersStats(
    val total: Int = 0,
    val active: Int = 0,
    val completed: Int = 0,
    val pending: Int = 0
)
