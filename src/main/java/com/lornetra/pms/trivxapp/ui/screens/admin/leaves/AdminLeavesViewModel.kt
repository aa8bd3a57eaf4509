/*
 * Drives the admin leave list by showing a cached snapshot first, then fetching every leave from
 * the repository and caching each successful response. Manual refresh, gated auto-refresh and
 * successful approve or reject actions all reload through the same private fetch. State lives in
 * one flow, replaced with copies.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.leaves

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminLeaveActionRequest
import com.lornetra.pms.trivxapp.data.model.AdminLeavesResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AdminLeavesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminLeavesUiState())
    val uiState: StateFlow<AdminLeavesUiState> = _uiState
    private val autoRefreshGate = AutoRefreshGate()

    init {
        viewModelScope.launch {
            loadFromCache()
            // The spinner is requested only when the cache gave no leaves, so a cached list stays
            // visible while the network call runs.
            fetch(showLoadingSpinner = _uiState.value.leaves.isEmpty())
        }
    }

    private suspend fun loadFromCache() {
        // On a cache miss the state is left as is, and isLoading keeps its default true until
        // fetch finishes.
        val cached = cache.load("admin_leaves", AdminLeavesResponse::class.java) ?: return
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            pendingCount = cached.pending_count,
            leaves = cached.leaves ?: emptyList()
        )
    }

    fun refresh() {
        viewModelScope.launch {
            // isRefreshing is cleared after fetch returns, whether the result was success or
            // error.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun autoRefresh() {
        // Calls the gate rejects launch nothing.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        // Without the spinner, any earlier errorMessage stays until a successful fetch clears it.
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        when (val result = repository.fetchLeaves("all")) {
            is ChatResult.Success -> {
                val r = result.data
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    pendingCount = r.pending_count,
                    leaves = r.leaves ?: emptyList(),
                    errorMessage = null
                )
                // Saved after the state update, so the next launch's loadFromCache shows this
                // response.
                cache.save("admin_leaves", r)
            }
            is ChatResult.Error -> {
                // An error message appears only when the list is empty; with three cached items
                // and a failed call, the items stay and errorMessage keeps its value.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.leaves.isEmpty()) result.message else _uiState.value.errorMessage
                )
            }
        }
    }

    fun approve(id: Int) = act(id, "approve")
    fun reject(id: Int) = act(id, "reject")

    private fun act(id: Int, action: String) {
        viewModelScope.launch {
            // Only one id is tracked, so a second action started before the first ends replaces
            // it; starting also clears any earlier actionError.
            _uiState.value = _uiState.value.copy(processingId = id, actionError = null)
            when (val result = repository.submitLeaveAction(AdminLeaveActionRequest(id, action))) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(processingId = null)
                    // The list is reloaded from the server rather than edited locally, which also
                    // updates pendingCount.
                    fetch(showLoadingSpinner = false)
                }
                is ChatResult.Error -> {
                    // On failure the list is untouched, and actionError remains until
                    // clearActionError or the next action.
                    _uiState.value = _uiState.value.copy(
                        processingId = null,
                        actionError = result.message
                    )
                }
            }
        }
    }

    fun clearActionError() {
        _uiState.value = _uiState.value.copy(actionError = null)
    }
}
