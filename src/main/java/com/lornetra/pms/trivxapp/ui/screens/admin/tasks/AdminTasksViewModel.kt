/*
 * Drives the admin task screen by publishing an AdminTasksUiState through a StateFlow. On creation
 * it shows any tasks cached under "admin_tasks", then fetches fresh tasks from AdminRepository and
 * saves them back to that cache, and finally loads the employee list. Manual refresh sets
 * isRefreshing around the same fetch, while autoRefresh runs it silently only when AutoRefreshGate
 * allows.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.tasks

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminTaskCounts
import com.lornetra.pms.trivxapp.data.model.AdminTasksResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AdminTasksViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminTasksUiState())
    val uiState: StateFlow<AdminTasksUiState> = _uiState

    init {
        viewModelScope.launch {
            // Show cached data instantly
            loadFromCache()

            // Fetch fresh data
            fetch(showLoadingSpinner = _uiState.value.tasks.isEmpty())
            // Load employees for filter dropdown
            when (val result = repository.fetchEmployees()) {
                is ChatResult.Success -> _uiState.value =
                    _uiState.value.copy(employees = result.data.employees ?: emptyList())
                is ChatResult.Error -> Unit  // silently ignore — dropdown just won't show
            }
        }
    }

    fun setEmployeeFilter(employeeId: Int?) {
        // Only records the choice; no refetch is made here.
        _uiState.value = _uiState.value.copy(employeeFilter = employeeId)
    }

    private suspend fun loadFromCache() {
        val cached = cache.load(
            "admin_tasks",
            AdminTasksResponse::class.java
        ) ?: return

        val cachedCounts = cached.counts ?: AdminTaskCounts()
        val cachedTasks = cached.tasks ?: emptyList()

        _uiState.value = _uiState.value.copy(
            isLoading = false,
            counts = cachedCounts,
            tasks = cachedTasks
        )
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun autoRefresh() {
        // Throttled silent fetch
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch {
            fetch(showLoadingSpinner = false)
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // PRIVATE
    // ═════════════════════════════════════════════════════════════════════════

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        // An old error is cleared only on the spinner path; silent fetches keep it visible until a
        // result arrives.
        if (showLoadingSpinner) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        when (val result = repository.fetchTasks()) {
            is ChatResult.Success -> {
                val counts = result.data.counts ?: AdminTaskCounts()
                val tasks  = result.data.tasks  ?: emptyList()

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    counts = counts,
                    tasks = tasks,
                    errorMessage = null
                )
                // Saves the raw response under the key loadFromCache reads, so the next launch
                // starts from it.
                cache.save("admin_tasks", result.data)
            }
            is ChatResult.Error -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.tasks.isEmpty()) result.message
                    else _uiState.value.errorMessage
                )
            }
        }
    }
    /**
     * One instance per ViewModel, reused by every autoRefresh call.
     */
    private val autoRefreshGate = AutoRefreshGate()
}
