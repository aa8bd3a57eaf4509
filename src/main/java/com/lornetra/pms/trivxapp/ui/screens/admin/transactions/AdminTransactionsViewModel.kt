package com.lornetra.pms.trivxapp.ui.screens.admin.transactions

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminTransactionsResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Drives the admin transactions screen: cached list first, then live fetches filtered by source
 * type.
 */
class AdminTransactionsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminTransactionsUiState())
    val uiState: StateFlow<AdminTransactionsUiState> = _uiState

    private val autoRefreshGate = AutoRefreshGate()

    init {
        // Cache-first: a previously fetched list appears immediately while the
        // live fetch runs afterwards.
        viewModelScope.launch {
            loadFromCache()
            // Only show the blocking spinner when the cache gave us nothing.
            val initialFetchNeedsSpinner = _uiState.value.transactions.isEmpty()
            fetch(showLoadingSpinner = initialFetchNeedsSpinner)
        }
    }

    private suspend fun loadFromCache() {
        // With nothing cached, state keeps its default isLoading = true until the first fetch
        // finishes.
        val cached = cache.load("admin_transactions", AdminTransactionsResponse::class.java) ?: return
        // A null list in the snapshot becomes empty, so the spinner decision in init still sees
        // "nothing cached".
        _uiState.value = _uiState.value.copy(isLoading = false, transactions = cached.transactions.orEmpty())
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /**
     * Silent refresh without a spinner. Throttled by AutoRefreshGate so rapid
     * re-entry doesn't refetch back-to-back.
     */
    fun autoRefresh() {
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    /**
     * Changes the source type filter and re-fetches with the blocking
     * full-screen spinner rather than isRefreshing.
     */
    fun setSourceTypeFilter(sourceType: String?) {
        // Re-selecting the current filter does nothing, so it never triggers a refetch.
        if (_uiState.value.sourceTypeFilter == sourceType) return
        // The state is updated before launching because fetch reads the filter from the state, not
        // from a parameter.
        _uiState.value = _uiState.value.copy(sourceTypeFilter = sourceType)
        viewModelScope.launch { fetch(showLoadingSpinner = true) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // Only a blocking fetch clears the old error; silent refreshes leave it until a
            // success.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        val sourceType = _uiState.value.sourceTypeFilter
        val result = repository.fetchTransactions(sourceType = sourceType)
        // A fetch for a filter that has changed since is dropped; the newer filter's fetch fills
        // the list.
        if (_uiState.value.sourceTypeFilter != sourceType) return
        when (result) {
            is ChatResult.Success -> {
                val data = result.data
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    transactions = data.transactions.orEmpty(),
                    errorMessage = null,
                )
                // Only cache the unfiltered result — a filtered fetch must not
                // overwrite "all transactions" snapshot with a narrower slice.
                if (sourceType == null) {
                    // The key must match the one read in loadFromCache, or the cached list never
                    // reappears.
                    cache.save("admin_transactions", data)
                }
            }
            is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                isLoading = false,
                // Surface the failure on a blocking fetch (a new filter, whose list is not shown
                // yet) or an empty list — otherwise keep the current list and the existing error
                // message.
                errorMessage = if (showLoadingSpinner || _uiState.value.transactions.isEmpty()) result.message else _uiState.value.errorMessage,
            )
        }
    }
}
