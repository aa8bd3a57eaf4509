/*
 * Result of loading the proposal list: either the items or a message for display.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.ProposalListItem

sealed class ProposalsResult {
    data class Success(val proposals: List<ProposalListItem>) : ProposalsResult()
    data class Error(val message: String) : ProposalsResult()
}
