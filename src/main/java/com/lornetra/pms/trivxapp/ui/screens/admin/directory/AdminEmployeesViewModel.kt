package com.lornetra.pms.trivxapp.ui.screens.admin.directory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminEmployeesResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AdminEmployeesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)
    private val _uiState = MutableStateFlow(AdminEmployeesUiState())
    val uiState: StateFlow<AdminEmployeesUiState> = _uiState

    // Throttles the background poll.
    private val autoRefreshGate = AutoRefreshGate()

    init {
        // Cache-first paint: show whatever this screen last saw from disk
        // immediately so the shell doesn't open blank, then pull the live
        // list from the backend.
        viewModelScope.launch {
            loadFromCache()
            // Runs only after loadFromCache returns, so the full-screen spinner appears only when
            // the cache supplied no employees.
            fetch(showLoadingSpinner = _uiState.value.employees.isEmpty())
        }
    }

    private suspend fun loadFromCache() {
        val cached = cache.load("admin_employees", AdminEmployeesResponse::class.java) ?: return
        // A null employee list is stored on screen as empty, which later lets a failed fetch
        // surface its error.
        _uiState.value = _uiState.value.copy(isLoading = false, employees = cached.employees ?: emptyList())
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // Reset once fetch returns, whether it succeeded or failed.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /**
     * Background poll; skipped while the gate says it ran too recently.
     */
    fun autoRefresh() {
        if (!autoRefreshGate.shouldRun()) return
        // The gate is checked before launching, so a throttled call starts no coroutine.
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // Background and pull-to-refresh fetches leave any earlier error in place until a
            // success clears it.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchEmployees()) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    employees = result.data.employees ?: emptyList(),
                    errorMessage = null
                )
                // Saved after the state update, so the next launch's cache-first paint shows this
                // list.
                cache.save("admin_employees", result.data)
            }
            is ChatResult.Error -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    // Don't clobber a value that's already on screen with an
                    // error the user can't act on - only surface it if there's
                    // genuinely nothing to show (first load with no cache).
                    errorMessage = if (_uiState.value.employees.isEmpty()) result.message else _uiState.value.errorMessage
                )
            }
        }
    }
}
