/*
 * Shows the admin project list by first loading a cached snapshot and then fetching fresh data
 * from the repository. Each successful fetch replaces the list and saves the response under the
 * same cache key that the start-up read uses. Initial load, manual refresh and gated auto refresh
 * all go through one fetch routine that updates a single state flow.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.projects

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminProjectsResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminProjectsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminProjectsUiState())
    val uiState: StateFlow<AdminProjectsUiState> = _uiState

    init {
        viewModelScope.launch {
            loadFromCache()
            // The cache read finishes before this check, so the full-screen spinner shows only
            // when no cached projects were found.
            fetch(showLoadingSpinner = _uiState.value.projects.isEmpty())
        }
    }

    private suspend fun loadFromCache() {
        cache.load("admin_projects", AdminProjectsResponse::class.java)?.let {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                projects = it.projects ?: emptyList(),
            )
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Raises only the refresh flag, so the list stays visible meanwhile.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private val autoRefreshGate = AutoRefreshGate()
    /**
     * Returns at once when the gate declines, so repeated calls do not each start a fetch.
     */
    fun autoRefresh() { if (!autoRefreshGate.shouldRun()) return; viewModelScope.launch { fetch(showLoadingSpinner = false) } }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        when (val result = repository.fetchProjects()) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    projects = result.data.projects ?: emptyList(),
                    errorMessage = null,
                )
                cache.save("admin_projects", result.data)
            }
            is ChatResult.Error -> {
                // A new error message is shown only when there is no list to fall back on; with
                // projects on screen the earlier message is kept.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.projects.isEmpty()) result.message
                        else _uiState.value.errorMessage,
                )
            }
        }
    }
}
