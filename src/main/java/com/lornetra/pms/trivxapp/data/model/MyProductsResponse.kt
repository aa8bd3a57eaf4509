/*
 * Response wrapper pairing a success flag and optional message with product and company account
 * lists, both of which default to empty lists rather than null.
 */
package com.lornetra.pms.trivxapp.data.model

data class MyProductsResponse(
    val success: Boolean,
    val message: String? = null,
    val products: List<MyProductItem> = emptyList(),
    val bank_accounts: List<CompanyAccount> = emptyList()
)
