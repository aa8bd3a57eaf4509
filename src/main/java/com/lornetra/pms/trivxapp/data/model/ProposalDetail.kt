/*
 * Holds one proposal in full: identifying text, dates and currency as nullable strings, four money
 * totals, signing or decline details, and a can_respond flag.
 */
package com.lornetra.pms.trivxapp.data.model

/**
 * Every money field is a non-null Double, but items, sections and packages default to null, so
 * readers must handle null apart from an empty list.
 */
data class ProposalDetail(
    val id: Int,
    val proposal_number: String?,
    val title: String?,
    val status: String?,
    val project_name: String?,
    val issue_date: String?,
    val valid_until: String?,
    val currency_code: String?,
    val intro_text: String?,
    val notes: String?,
    val subtotal_amount: Double,
    val discount_amount: Double,
    val tax_amount: Double,
    val total_amount: Double,
    val signer_name: String?,
    val signed_at: String?,
    val decline_reason: String?,
    val signature_url: String?,
    val can_respond: Boolean,
    val items: List<ProposalItem>? = null,
    val sections: List<ProposalSection>? = null,
    val packages: List<ProposalPackage>? = null
)
