/*
 * Holds one priced package option; only id, price and is_highlighted cannot be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalPackage(
    val id: Int,
    val name: String?,
    val price: Double,
    val description: String?,
    val features_text: String?,
    val is_highlighted: Boolean
)
