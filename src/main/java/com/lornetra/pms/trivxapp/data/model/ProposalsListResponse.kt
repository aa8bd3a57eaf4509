/*
 * Reply with a success flag; proposals defaults to null, not to an empty list.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalsListResponse(
    val success: Boolean,
    val message: String? = null,
    val proposals: List<ProposalListItem>? = null
)
