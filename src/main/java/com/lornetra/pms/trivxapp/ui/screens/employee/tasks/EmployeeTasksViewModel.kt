/*
 * Loads the employee task list for the screen, first from a snapshot cache and then from the
 * repository, and publishes each step as a new EmployeeTasksUiState. The init block, load, refresh
 * and autoRefresh all go through fetch, which copies the current state so that fields it doesn't
 * set are kept. A successful fetch replaces the tasks and writes the cache under the same key that
 * init reads.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.tasks

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.EmployeeTasksResponse
import com.lornetra.pms.trivxapp.data.repository.EmployeeTasksRepository
import com.lornetra.pms.trivxapp.data.repository.EmployeeTasksResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeeTasksViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = EmployeeTasksRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(EmployeeTasksUiState())
    val uiState: StateFlow<EmployeeTasksUiState> = _uiState

    /** Decides whether an [autoRefresh] call may run. */
    private val autoRefreshGate = AutoRefreshGate()

    init {
        viewModelScope.launch {
            val cached = cache.load(
                "employee_tasks",
                EmployeeTasksResponse::class.java
            )
            if (cached != null) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    tasks = cached.tasks ?: emptyList()
                )
            }
            // The spinner shows only when the cache gave no tasks; for example, with 3 cached
            // tasks the fetch runs silently behind them.
            fetch(showLoadingSpinner = _uiState.value.tasks.isEmpty())
        }
    }

    fun load() {
        viewModelScope.launch { fetch(showLoadingSpinner = _uiState.value.tasks.isEmpty()) }
    }

    fun refresh() {
        viewModelScope.launch {
            // isRefreshing brackets the fetch and stays true until fetch returns, whether the
            // result was a success or an error.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /** Silent background refresh. */
    fun autoRefresh() {
        // The gate is checked before launching, so a rejected call starts no coroutine.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // errorMessage is cleared here only when the spinner shows; silent fetches keep an
            // earlier error until a success clears it.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchTasks()) {
            is EmployeeTasksResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    tasks = result.data.tasks ?: emptyList(),
                    errorMessage = null
                )
                cache.save("employee_tasks", result.data)
            }
            is EmployeeTasksResult.Error -> {
                // An error is shown only when there are no tasks to display; with tasks on screen,
                // the previous errorMessage and the list are both kept.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.tasks.isEmpty()) result.message
                                   else _uiState.value.errorMessage
                )
            }
        }
    }
}
