/*
 * A shorter form of a proposal: the ProposalDetail header fields and total, without content lists,
 * money breakdown or signing data.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalListItem(
    val id: Int,
    val proposal_number: String?,
    val title: String?,
    val status: String?,
    val project_name: String?,
    val total_amount: Double,
    val currency_code: String?,
    val issue_date: String?,
    val valid_until: String?
)
