/*
 * Holds the immutable state of a proposals screen, covering the proposal list, one selected
 * proposal's detail, and the outcome of submitting a response.
 */
package com.lornetra.pms.trivxapp.ui.screens.proposals

import com.lornetra.pms.trivxapp.data.model.ProposalDetail
import com.lornetra.pms.trivxapp.data.model.ProposalListItem

/**
 * A fresh instance starts with isLoading true and an empty list, so it reads as loading before any
 * proposals arrive, while the detail and response fields start idle.
 */
data class ProposalsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val proposals: List<ProposalListItem> = emptyList(),
    val errorMessage: String? = null,
    // Detail
    val selectedDetail: ProposalDetail? = null,
    val isLoadingDetail: Boolean = false,
    val detailError: String? = null,
    // Response
    val isSubmittingResponse: Boolean = false,
    val responseError: String? = null,
    val responseSuccess: String? = null
)
