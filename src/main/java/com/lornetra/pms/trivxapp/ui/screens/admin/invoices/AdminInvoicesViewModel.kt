/*
 * Loads the admin invoice list, first from a local snapshot under "admin_invoices" and then from
 * the repository, and publishes each change through one StateFlow. Startup reads the cache before
 * fetching, so a spinner appears only when the cache gave no invoices. Pull-to-refresh and
 * auto-refresh both go through fetch without a spinner: refresh toggles isRefreshing around it,
 * and auto-refresh runs only when AutoRefreshGate.shouldRun allows. A successful fetch replaces
 * the list and rewrites the snapshot, while a failure keeps any list already shown.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.invoices

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminInvoicesResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminInvoicesViewModel(application: Application) : AndroidViewModel(application) {

    private val repo  = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminInvoicesUiState())
    val uiState: StateFlow<AdminInvoicesUiState> = _uiState

    private val autoRefreshGate = AutoRefreshGate()

    init {
        viewModelScope.launch {
            loadFromCache()
            // This is evaluated after the cache load; if the cache supplied 12 invoices, it is
            // false and the cached list stays visible.
            fetch(showLoadingSpinner = _uiState.value.invoices.isEmpty())
        }
    }

    private suspend fun loadFromCache() {
        // With no snapshot, it returns early and isLoading keeps its default true until fetch
        // finishes.
        val cached = cache.load("admin_invoices", AdminInvoicesResponse::class.java) ?: return
        _uiState.value = _uiState.value.copy(isLoading = false, invoices = cached.invoices ?: emptyList())
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // This is reached after fetch returns on either result branch, so the indicator clears
            // on failure as well.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun autoRefresh() {
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        // Only the spinner path clears errorMessage; silent fetches keep the old message until a
        // result arrives.
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        when (val result = repo.fetchInvoices()) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading      = false,
                    invoices       = result.data.invoices ?: emptyList(),
                    errorMessage   = null,
                )
                cache.save("admin_invoices", result.data)
            }
            is ChatResult.Error -> {
                // Only surface the error when there is nothing to show
                _uiState.value = _uiState.value.copy(
                    isLoading    = false,
                    errorMessage = if (_uiState.value.invoices.isEmpty()) result.message else _uiState.value.errorMessage,
                )
            }
        }
    }
}
