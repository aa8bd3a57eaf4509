/*
 * Keeps the admin client list in a StateFlow, filling it first from the local snapshot cache and
 * then from the repository. Each successful fetch replaces the list and writes the response back
 * to the cache under the same key, so the next start begins from it. A failed fetch only sets an
 * error message while no clients are shown.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.directory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminClientsResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminClientsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminClientsUiState())
    val uiState: StateFlow<AdminClientsUiState> = _uiState


    init {
        viewModelScope.launch {
            loadFromCache()
            // The spinner shows only when the cache gave no clients; otherwise the cached list
            // stays visible while the fetch runs.
            fetch(showLoadingSpinner = _uiState.value.clients.isEmpty())
        }
    }

    /**
     * Throttles autoRefresh calls only; refresh bypasses this gate.
     */
    private val autoRefreshGate = AutoRefreshGate()

    private suspend fun loadFromCache() {
        val cached = cache.load(
            "admin_clients",
            AdminClientsResponse::class.java
        ) ?: return
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            clients = cached.clients.orEmpty()
        )
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // Cleared once fetch returns, whether it succeeded or failed.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun autoRefresh() {
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        when (val result = repository.fetchClients()) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    clients = result.data.clients.orEmpty(),
                    errorMessage = null
                )
                cache.save("admin_clients", result.data)
            }
            is ChatResult.Error -> {
                val current = _uiState.value
                _uiState.value = current.copy(
                    isLoading = false,
                    errorMessage = if (current.clients.isEmpty()) result.message else current.errorMessage
                )
            }
        }
    }
}
