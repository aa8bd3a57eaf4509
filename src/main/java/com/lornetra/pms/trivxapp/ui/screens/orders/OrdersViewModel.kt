/*
 * Drives the orders screen through one state flow: it first shows any cached snapshot, then
 * fetches from the repository. Initial load, load, refresh and autoRefresh all go through fetch,
 * which replaces stats and orders on success and saves the response under the same cache key.
 */
package com.lornetra.pms.trivxapp.ui.screens.orders

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.OrdersListResponse
import com.lornetra.pms.trivxapp.data.model.OrdersStats
import com.lornetra.pms.trivxapp.data.repository.OrdersRepository
import com.lornetra.pms.trivxapp.data.repository.OrdersResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class OrdersViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = OrdersRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(OrdersUiState())
    val uiState: StateFlow<OrdersUiState> = _uiState

    init {
        viewModelScope.launch {
            val cached = cache.load("client_orders", OrdersListResponse::class.java)
            if (cached != null) {
                // A cached snapshot clears isLoading at once, so stale data shows while the fetch
                // runs.
                _uiState.value = _uiState.value.copy(
                    stats = cached.stats ?: OrdersStats(),
                    orders = cached.orders ?: emptyList(),
                    isLoading = false
                )
            }
            // With three cached orders the fetch runs silently; with no cache or an empty cached
            // list the spinner shows.
            fetch(showLoadingSpinner = _uiState.value.orders.isEmpty())
        }
    }

    fun load() {
        viewModelScope.launch {
            fetch(showLoadingSpinner = _uiState.value.orders.isEmpty())
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // Cleared only after the suspended fetch returns, whatever its result.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // Only spinner fetches clear an old error up front.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchOrders()) {
            is OrdersResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    stats = result.data.stats ?: OrdersStats(),
                    orders = result.data.orders ?: emptyList(),
                    errorMessage = null
                )
                // Saved under the key that init reads.
                cache.save("client_orders", result.data)
            }
            is OrdersResult.Error -> {
                // A failure shows its message only when no orders are on screen; otherwise the
                // earlier errorMessage is kept and the list stays visible.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.orders.isEmpty()) result.message else _uiState.value.errorMessage
                )
            }
        }
    }

    private val autoRefreshGate = AutoRefreshGate()

    /** Silent, throttled re-fetch. */
    fun autoRefresh() {
        // A rejected gate check launches nothing and leaves state untouched.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }
}
