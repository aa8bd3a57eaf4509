/*
 * Result of loading one proposal: its ProposalDetail on success, otherwise an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.ProposalDetail

sealed class ProposalDetailResult {
    data class Success(val proposal: ProposalDetail) : ProposalDetailResult()
    data class Error(val message: String) : ProposalDetailResult()
}
