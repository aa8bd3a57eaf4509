/*
 * Carries only the numeric id of the payment account it targets.
 */
package com.lornetra.pms.trivxapp.data.model

data class PaymentAccountDeleteRequest(
    val id: Int
)
