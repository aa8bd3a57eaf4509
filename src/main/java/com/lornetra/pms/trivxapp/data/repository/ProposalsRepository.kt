/*
 * Turns the proposals endpoints into suspend calls that return Success or Error results instead of
 * throwing. Each call catches any Exception and maps it to one connectivity message. Listing and
 * detail check both the HTTP status and the body's success flag. Accept and decline differ only in
 * the action and fields they put in the request, and both share respond for sending and error
 * handling.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.google.gson.Gson
import com.lornetra.pms.trivxapp.data.model.ProposalRespondRequest
import com.lornetra.pms.trivxapp.data.model.ProposalRespondResponse
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class ProposalsRepository(context: Context) {

    /**
     * Uses the application context so the client keeps no reference to a shorter-lived context
     * passed in.
     */
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchProposals(): ProposalsResult {
        return try {
            val response = api.getProposals()
            val body = response.body()
            // Success needs a 2xx status and success == true; a missing body makes the safe call
            // null, so it goes to Error.
            if (response.isSuccessful && body?.success == true) {
                // A null proposals list becomes an empty list.
                ProposalsResult.Success(body.proposals.orEmpty())
            } else {
                ProposalsResult.Error(body?.message ?: "Could not load proposals.")
            }
        } catch (e: Exception) {
            ProposalsResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun fetchDetail(id: Int): ProposalDetailResult {
        return try {
            val response = api.getProposalDetail(id)
            val body = response.body()
            val proposal = body?.proposal
            // A successful reply without a proposal is treated as an error too.
            if (response.isSuccessful && body?.success == true && proposal != null) {
                ProposalDetailResult.Success(proposal)
            } else {
                ProposalDetailResult.Error(body?.message ?: "Could not load this proposal.")
            }
        } catch (e: Exception) {
            ProposalDetailResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun accept(id: Int, signerName: String, signatureDataUrl: String): ProposalRespondResult {
        return respond(ProposalRespondRequest(id = id, action = "accept", signer_name = signerName, signature_data_url = signatureDataUrl))
    }

    suspend fun decline(id: Int, reason: String): ProposalRespondResult {
        return respond(ProposalRespondRequest(id = id, action = "decline", reason = reason))
    }

    private suspend fun respond(request: ProposalRespondRequest): ProposalRespondResult {
        return try {
            val response = api.respondToProposal(request)
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                ProposalRespondResult.Success(message = body.message ?: "Done.", status = body.status)
            } else {
                // Prefer the message from a JSON error body, if one can be parsed.
                val errorMessage = response.errorBody()?.string()
                    ?.let { runCatching { Gson().fromJson(it, ProposalRespondResponse::class.java)?.message }.getOrNull() }
                // A non-2xx reply has no body, so its message comes from the error body. A 2xx
                // reply with success false uses body.message, then falls back to the fixed text.
                ProposalRespondResult.Error(errorMessage ?: body?.message ?: "Could not submit your response.")
            }
        } catch (e: Exception) {
            ProposalRespondResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
