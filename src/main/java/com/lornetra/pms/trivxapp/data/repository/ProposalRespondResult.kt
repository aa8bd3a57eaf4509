/*
 * Success carries a message and an optional status; Error carries only a message.
 */
package com.lornetra.pms.trivxapp.data.repository

sealed class ProposalRespondResult {
    data class Success(val message: String, val status: String?) : ProposalRespondResult()
    data class Error(val message: String) : ProposalRespondResult()
}
