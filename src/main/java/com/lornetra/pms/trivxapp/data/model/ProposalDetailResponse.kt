/*
 * Pairs a success flag with an optional message and proposal, both defaulting to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val proposal: ProposalDetail? = null
)
