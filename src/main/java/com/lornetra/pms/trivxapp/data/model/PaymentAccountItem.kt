/*
 * One account's title, bank, number and IBAN, all nullable, plus a non-null Boolean default flag.
 */
package com.lornetra.pms.trivxapp.data.model

data class PaymentAccountItem(
    val id: Int,
    val account_title: String?,
    val bank_name: String?,
    val account_number: String?,
    val iban: String?,
    val is_default: Boolean
)
