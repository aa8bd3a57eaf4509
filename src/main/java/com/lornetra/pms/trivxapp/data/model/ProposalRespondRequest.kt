/*
 * Carries a proposal id and an action; the three other fields default to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalRespondRequest(
    val id: Int,
    val action: String,
    val signer_name: String? = null,
    val signature_data_url: String? = null,
    val reason: String? = null
)
