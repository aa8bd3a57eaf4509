/*
 * A company bank account; only id is required, and every other detail may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class CompanyAccount(
    val id: Int,
    val account_name: String?,
    val account_holder_name: String?,
    val bank_name: String?,
    val account_number: String?,
    val iban: String?
)
