/*
 * Keeps the admin performance screen's state, showing a cached snapshot first and then replacing
 * it with data from the repository. Creating the view model starts one coroutine that reads the
 * cache and then fetches. `refresh` and `autoRefresh` both call the same `fetch` method. Each
 * successful fetch updates `_uiState` and saves the response under the same cache key that
 * `loadFromCache` reads. On an error, the list already on screen stays in place.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.performance

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminPerformanceResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminPerformanceViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminPerformanceUiState())
    val uiState: StateFlow<AdminPerformanceUiState> = _uiState

    init {
        viewModelScope.launch {
            loadFromCache()
            // This runs after `loadFromCache` in the same coroutine, so it sees the cached list.
            // For example, if the cache holds 3 employees, the spinner is skipped and the list is
            // refreshed in the background.
            fetch(showLoadingSpinner = _uiState.value.employees.isEmpty())
        }
    }

    private suspend fun loadFromCache() {
        val snapshot = cache.load(
            "admin_performance",
            AdminPerformanceResponse::class.java
        ) ?: return
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            employees = snapshot.employees.orEmpty()
        )
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // This runs once `fetch` returns, on success or on error, so the refresh indicator
            // always clears.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private val autoRefreshGate = AutoRefreshGate()

    fun autoRefresh() {
        // The gate is checked before launching, so a call it rejects starts no coroutine.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch {
            fetch(showLoadingSpinner = false)
        }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        when (val result = repository.fetchPerformance()) {
            is ChatResult.Success -> {
                val data = result.data
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    employees = data.employees.orEmpty(),
                    errorMessage = null
                )
                // This uses the same key as `loadFromCache`, so the next launch starts from this
                // response.
                cache.save("admin_performance", result.data)
            }

            is ChatResult.Error -> {
                // Only surface the error when there is nothing to show
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.employees.isEmpty()) result.message
                    else _uiState.value.errorMessage
                )
            }
        }
    }
}
