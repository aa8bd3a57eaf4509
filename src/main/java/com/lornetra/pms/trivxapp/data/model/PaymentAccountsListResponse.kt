/*
 * Holds a success flag with an optional message and accounts list, both null by default.
 */
package com.lornetra.pms.trivxapp.data.model

data class PaymentAccountsListResponse(
    val success: Boolean,
    val message: String? = null,
    val accounts: List<PaymentAccountItem>? = null
)
