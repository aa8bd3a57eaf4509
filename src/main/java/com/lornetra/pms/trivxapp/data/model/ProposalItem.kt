/*
 * One proposal line with quantity, unit price and a separately stored line total.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalItem(
    val id: Int,
    val title: String?,
    val description: String?,
    val quantity: Double,
    val unit_price: Double,
    val line_total: Double
)
