package com.lornetra.pms.trivxapp.ui.screens.projects

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.ProjectsListResponse
import com.lornetra.pms.trivxapp.data.model.ProjectsStats
import com.lornetra.pms.trivxapp.data.repository.ProjectsRepository
import com.lornetra.pms.trivxapp.data.repository.ProjectsResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Screen-scoped ViewModel for the Projects list.
 *
 * On creation the cached list is shown first, then fresh data is fetched.
 * A failed fetch keeps the current list on screen; the error message is only
 * shown when there is no list to show.
 */
class ProjectsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ProjectsRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(ProjectsUiState())
    val uiState: StateFlow<ProjectsUiState> = _uiState

    init {
        // Prime from the cache so the screen shows data before the fetch, then
        // fetch with the spinner only if nothing was cached.
        viewModelScope.launch {
            // Same key as the save after a successful fetch; on a miss isLoading keeps its default
            // of true.
            cache.load("client_projects", ProjectsListResponse::class.java)?.let { cached ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    stats = cached.stats ?: ProjectsStats(),
                    projects = cached.projects ?: emptyList(),
                )
            }
            // Decided after priming, so a cached list means no fullscreen spinner.
            fetch(showLoadingSpinner = _uiState.value.projects.isEmpty())
        }
    }

    /** Cold/manual load — spinner only if no list is shown yet. */
    fun load() {
        viewModelScope.launch { fetch(showLoadingSpinner = _uiState.value.projects.isEmpty()) }
    }

    /** Pull-to-refresh: the only path allowed to set isRefreshing. */
    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // Cleared once fetch returns, for both success and error, since fetch handles both
            // results.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /** Throttled background refresh — never shows the spinner. */
    fun autoRefresh() {
        // Checked before launching, so a throttled call starts no coroutine.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    /**
     * Initialized after the init block runs; only autoRefresh reads it.
     */
    private val autoRefreshGate = AutoRefreshGate()

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // Clearing the old error here lets the spinner replace a stale message.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        when (val result = repository.fetchProjects()) {
            is ProjectsResult.Success -> {
                // Null stats or projects fall back to empty defaults, as on the cache path.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    stats = result.data.stats ?: ProjectsStats(),
                    projects = result.data.projects ?: emptyList(),
                    errorMessage = null,
                )
                // Saved after the state update, so the new list reaches the screen before the
                // cache write.
                cache.save("client_projects", result.data)
            }

            is ProjectsResult.Error -> {
                // Keep the current list on screen; only surface the error
                // when there is nothing to show.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.projects.isEmpty()) result.message else _uiState.value.errorMessage,
                )
            }
        }
    }
}
