/*
 * Holds the state of the admin screen for deposit and withdrawal requests: it shows a locally
 * cached snapshot first, then replaces it with a server fetch. On creation, cached data is applied
 * before the first fetch, so the full spinner appears only when the cache held no requests. Manual
 * refresh, auto refresh and successful actions all go through fetch. A successful fetch overwrites
 * the lists and saves the snapshot under the same key that loadFromCache reads.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.wallet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminWalletActionRequest
import com.lornetra.pms.trivxapp.data.model.AdminWalletRequestsResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminWalletRequestsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminWalletRequestsUiState())
    val uiState: StateFlow<AdminWalletRequestsUiState> = _uiState

    init {
        // Show cached data first; only show the spinner if nothing was cached.
        viewModelScope.launch {
            loadFromCache()
            // This condition is checked after loadFromCache finishes, so any cached deposit or
            // withdrawal suppresses the spinner.
            fetch(showLoadingSpinner = _uiState.value.deposits.isEmpty() && _uiState.value.withdrawals.isEmpty())
        }
    }

    /**
     * Only autoRefresh consults this gate; an explicit refresh always fetches.
     */
    private val autoRefreshGate = AutoRefreshGate()

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // This runs after fetch returns on either success or error, so the refresh indicator
            // always clears.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun autoRefresh() {
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch {
            fetch(showLoadingSpinner = false)
        }
    }

    private suspend fun loadFromCache() {
        // A null load returns early and leaves isLoading at its default for the first fetch to
        // settle.
        val cached = cache.load("admin_wallet_requests", AdminWalletRequestsResponse::class.java) ?: return
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            pendingCount = cached.pending_count,
            deposits = cached.deposits ?: emptyList(),
            withdrawals = cached.withdrawals ?: emptyList()
        )
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchWalletRequests(status = "all")) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = null,
                    pendingCount = result.data.pending_count,
                    deposits = result.data.deposits ?: emptyList(),
                    withdrawals = result.data.withdrawals ?: emptyList()
                )
                cache.save("admin_wallet_requests", result.data)
            }
            is ChatResult.Error -> {
                // With lists already on screen, a failed fetch keeps the stale data and the
                // previous message instead of showing this error.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.deposits.isEmpty() && _uiState.value.withdrawals.isEmpty()) result.message else _uiState.value.errorMessage
                )
            }
        }
    }

    /**
     * The kind prefix keeps keys distinct when ids match: deposit 7 gives "deposit-7" and
     * withdrawal 7 gives "withdrawal-7".
     */
    fun approveDeposit(id: Int) = act("deposit-$id", "deposit", id, "approve")
    fun rejectDeposit(id: Int) = act("deposit-$id", "deposit", id, "reject")
    fun approveWithdrawal(id: Int) = act("withdrawal-$id", "withdrawal", id, "approve")
    fun rejectWithdrawal(id: Int) = act("withdrawal-$id", "withdrawal", id, "reject")
    fun payWithdrawal(id: Int) = act("withdrawal-$id", "withdrawal", id, "pay")

    private fun act(key: String, kind: String, id: Int, action: String) {
        viewModelScope.launch {
            // Only one processingKey is held, so a second action started meanwhile replaces the
            // first row's busy marker.
            _uiState.value = _uiState.value.copy(processingKey = key, actionError = null)
            when (val result = repository.submitWalletAction(AdminWalletActionRequest(kind = kind, id = id, action = action))) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(processingKey = null)
                    // Refetching without the spinner shows the new status; a failed action skips
                    // the refetch and keeps the lists unchanged.
                    fetch(showLoadingSpinner = false)
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(processingKey = null, actionError = result.message)
                }
            }
        }
    }
}
