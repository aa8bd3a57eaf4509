/*
 * Active and total counts plus recent OrderItem entries, defaulting to zero and empty.
 */
package com.lornetra.pms.trivxapp.data.model

data class OrdersSummary(
    val active: Int = 0,
    val total: Int = 0,
    val recent: List<OrderItem> = emptyList()
)
