/*
 * All fields are non-null strings, with is_default held as a String, unlike PaymentAccountItem's
 * Boolean.
 */
package com.lornetra.pms.trivxapp.data.model

data class PaymentAccountSaveRequest(
    val account_title: String,
    val bank_name: String,
    val account_number: String,
    val iban: String,
    val is_default: String
)
