/*
 * Holds one ProposalsUiState flow for a proposals list and an open-proposal detail. On creation it
 * shows any cached list at once, then loads from ProposalsRepository. Pull-to-refresh,
 * auto-refresh and successful responses all reload through fetch, which saves each successful list
 * back to the cache under the same key. accept and decline work only on the detail that openDetail
 * loaded, and on success they reload both that detail and the list.
 */
package com.lornetra.pms.trivxapp.ui.screens.proposals

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.ProposalsListResponse
import com.lornetra.pms.trivxapp.data.repository.ProposalDetailResult
import com.lornetra.pms.trivxapp.data.repository.ProposalRespondResult
import com.lornetra.pms.trivxapp.data.repository.ProposalsRepository
import com.lornetra.pms.trivxapp.data.repository.ProposalsResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProposalsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ProposalsRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(ProposalsUiState())
    val uiState: StateFlow<ProposalsUiState> = _uiState
    /**
     * Only autoRefresh consults this gate; refresh always runs.
     */
    private val autoRefreshGate = AutoRefreshGate()

    init {
        // Show the cached list immediately, then fetch a fresh one.
        viewModelScope.launch {
            // This key must match the one fetch saves under, or the cache is never read back. A
            // cached response whose proposals field is null is shown as an empty list.
            val cachedList = cache.load("client_proposals", ProposalsListResponse::class.java)
            if (cachedList != null) {
                _uiState.value = _uiState.value.copy(isLoading = false, proposals = cachedList.proposals ?: emptyList())
            }
            // Only spin when we have nothing to show (no cache + no in-memory list).
            fetch(showLoadingSpinner = _uiState.value.proposals.isEmpty())
        }
    }

    /** Pull-to-refresh: full reload from API. */
    fun refresh() {
        // isRefreshing is cleared in the same coroutine only after the suspending fetch returns,
        // so it stays true for the whole reload.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /** Silent reload, throttled by the auto-refresh gate. Does not show a spinner. */
    fun autoRefresh() {
        // The gate is checked before launching, so a throttled call starts no coroutine at all.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        // errorMessage is cleared only when the spinner shows. A silent reload keeps any old error
        // until a later success clears it.
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        // On error the current list is kept. The message replaces errorMessage only when the list
        // is empty. For example, with three cached proposals, a failed refresh leaves them on
        // screen and shows no new error.
        when (val result = repository.fetchProposals()) {
            is ProposalsResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    proposals = result.proposals,
                    isLoading = false,
                    errorMessage = null,
                )
                // Store the fresh list in the cache.
                cache.save(
                    "client_proposals",
                    ProposalsListResponse(success = true, proposals = result.proposals),
                )
            }
            is ProposalsResult.Error -> {
                // Only show the API error if we have nothing to fall back on.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.proposals.isEmpty()) result.message else _uiState.value.errorMessage,
                )
            }
        }
    }

    fun openDetail(id: Int) {
        // The old detail and error are reset before launching, so the screen shows loading at once
        // and never the previous proposal.
        _uiState.value = _uiState.value.copy(selectedDetail = null, isLoadingDetail = true, detailError = null)
        viewModelScope.launch {
            val result = repository.fetchDetail(id)
            if (result is ProposalDetailResult.Success) {
                _uiState.value = _uiState.value.copy(
                    selectedDetail = result.proposal,
                    isLoadingDetail = false,
                )
            } else if (result is ProposalDetailResult.Error) {
                _uiState.value = _uiState.value.copy(
                    isLoadingDetail = false,
                    detailError = result.message,
                )
            }
        }
    }

    fun closeDetail() {
        // The response messages are cleared here as well, so the next opened proposal starts
        // without a stale success or error.
        _uiState.value = _uiState.value.copy(
            selectedDetail = null,
            detailError = null,
            responseError = null,
            responseSuccess = null,
        )
    }

    fun accept(signerName: String, signatureDataUrl: String) {
        // Nothing is sent when no detail is loaded.
        val id = _uiState.value.selectedDetail?.id ?: return
        respond { repository.accept(id, signerName, signatureDataUrl) }
    }

    fun decline(reason: String) {
        val id = _uiState.value.selectedDetail?.id ?: return
        respond { repository.decline(id, reason) }
    }

    /**
     * accept and decline share this path. The suspend call runs inside the launched coroutine,
     * with isSubmittingResponse set around it.
     */
    private fun respond(call: suspend () -> ProposalRespondResult) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmittingResponse = true, responseError = null)
            when (val result = call()) {
                is ProposalRespondResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmittingResponse = false, responseSuccess = result.message)
                    // Reload the open detail and the list.
                    val id = _uiState.value.selectedDetail?.id
                    if (id != null) {
                        val detail = repository.fetchDetail(id)
                        // If the detail reload fails, the previous detail stays as it was, with no
                        // error shown.
                        if (detail is ProposalDetailResult.Success) {
                            _uiState.value = _uiState.value.copy(selectedDetail = detail.proposal)
                        }
                    }
                    // The list reload is silent. responseSuccess stays set until
                    // clearResponseMessages or closeDetail runs.
                    fetch(showLoadingSpinner = false)
                }
                is ProposalRespondResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmittingResponse = false, responseError = result.message)
                }
            }
        }
    }

    fun clearResponseMessages() {
        _uiState.value = _uiState.value.copy(responseSuccess = null, responseError = null)
    }
}
