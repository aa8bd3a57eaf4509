/*
 * Describes one payment account: id, nullable title, bank and number, plus a non-null default
 * flag.
 */
package com.lornetra.pms.trivxapp.data.model

data class MyPaymentAccount(
    val id: Int,
    val account_title: String?,
    val bank_name: String?,
    val account_number: String?,
    val is_default: Boolean,
)
